/*
 * The server's answer to checkLogin: whether it reports a login, and for which account.
 */
package com.peldafen.userpayment;

public class CheckLoginResult {
  boolean isLogin;
  long gameAccountId;

  public CheckLoginResult(boolean isLogin, long gameAccountId) {
    this.isLogin = isLogin;
    this.gameAccountId = gameAccountId;
  }

  public boolean isLogin() { return isLogin; }
  public long getGameAccountId() { return gameAccountId; }
}
