/*
 * One shop item from the server: its id (the Play product id for INAPP buys), its type and its
 * price.
 */
package com.peldafen.userpayment;

public class ShopItem {
  String itemId;
  ITEM_TYPE itemType;
  double price;

  public ShopItem(String itemId, ITEM_TYPE itemType, double price) {
    this.itemId = itemId;
    this.itemType = itemType;
    this.price = price;
  }

  public String getItemId() { return itemId; }
  public ITEM_TYPE getItemType() { return itemType; }
  public double getPrice() { return price; }
}
