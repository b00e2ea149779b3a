/*
 * Holds the game order id of a started payment, the same kind of id consumeItem takes.
 */
package com.peldafen.userpayment;

public class StartPaymentResult {
  long gameOrderId;

  public StartPaymentResult(long gameOrderId) {
    this.gameOrderId = gameOrderId;
  }

  public long getGameOrderId() {
    return gameOrderId;
  }
}
