package com.peldafen.userpayment;

import java.util.List;

/**
 * The account and the names of the login types bound to it.
 */
public class UserInfoResult {
  long gameAccountId;
  List<String> bindTypes;

  public UserInfoResult(long gameAccountId, List<String> bindTypes) {
    this.gameAccountId = gameAccountId;
    this.bindTypes = bindTypes;
  }

  public long getGameAccountId() { return gameAccountId; }
  public List<String> getBindTypes() { return bindTypes; }
}
