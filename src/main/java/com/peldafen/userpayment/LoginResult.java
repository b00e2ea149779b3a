/*
 * Carries the value that loginWithTypeAsync hands to its callback's success: the account id, the
 * login type as text, a session token and whether the account is new.
 */
package com.peldafen.userpayment;

public class LoginResult {
    long gameAccountId;
    /**
     * Stored as a String rather than as a LOGIN_TYPE constant.
     */
    String loginType;
    String sessionToken;
    boolean isNew;

    public LoginResult(long gameAccountId, String loginType, String sessionToken, boolean isNew) {
        this.gameAccountId = gameAccountId;
        this.loginType = loginType;
        this.sessionToken = sessionToken;
        this.isNew = isNew;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isNew() {
        return isNew;
    }

    public long getGameAccountId() { return gameAccountId; }
}
