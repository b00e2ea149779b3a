package com.peldafen.userpayment;

/**
 * Why a request failed: a status code and its message.
 */
public class State {
  int code;
  String msg;

  public State(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  public int getCode() { return code; }
  public String getMsg() { return msg; }
}
