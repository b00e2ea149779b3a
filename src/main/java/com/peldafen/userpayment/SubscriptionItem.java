/*
 * A subscription the server reports: the item id and when it expires.
 */
package com.peldafen.userpayment;

public class SubscriptionItem {
  String itemId;
  long expireTime;

  public SubscriptionItem(String itemId, long expireTime) {
    this.itemId = itemId;
    this.expireTime = expireTime;
  }

  public String getItemId() { return itemId; }
  public long getExpireTime() { return expireTime; }
}
