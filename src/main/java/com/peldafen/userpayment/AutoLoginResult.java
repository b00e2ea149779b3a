/*
 * Carries the outcome of an auto login: a game id, the game account id, the login type as text and
 * whether the account is new, each read back through a getter.
 */
package com.peldafen.userpayment;

public class AutoLoginResult {
  String gameId;
  long gameAccountId;
  String loginType;
  boolean isNew;

  public AutoLoginResult(String gameId, long gameAccountId,
                         String loginType, boolean isNew) {
    this.gameId = gameId;
    this.gameAccountId = gameAccountId;
    this.loginType = loginType;
    this.isNew = isNew;
  }

  public String getGameId() { return gameId; }
  public long getGameAccountId() { return gameAccountId; }
  public String getLoginType() { return loginType; }
  public boolean isNew() { return  isNew; }
}
