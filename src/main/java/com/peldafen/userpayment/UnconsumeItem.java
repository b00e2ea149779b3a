/*
 * Describes one entry of PurchaseItems: an order id, an item id, creation and purchase times, and
 * an int status.
 */
package com.peldafen.userpayment;

import java.util.Objects;

public class UnconsumeItem {
  /**
   * PurchaseItems.toHashValue reads this field directly, and consumeItem takes an id of the same
   * type.
   */
  long gameOrderId;
  String itemId;
  long createTime;
  long purchaseTime;
  int status;

  public UnconsumeItem(long gameOrderId, String itemId,
                       long createTime, long purchaseTime, int status) {
    this.gameOrderId = gameOrderId;
    this.itemId = itemId;
    this.createTime = createTime;
    this.purchaseTime = purchaseTime;
    this.status = status;
  }

  public long getGameOrderId() { return gameOrderId; }
  public String getItemId() { return itemId; }
  public long getCreateTime() { return createTime; }
  public long getPurchaseTime() { return purchaseTime; }
  public int getStatus() { return status; }

  /**
   * Hashes all five fields through Objects.hash, so a change in any one of them, such as status,
   * normally changes the hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(gameOrderId, itemId, createTime, purchaseTime, status);
  }
}
