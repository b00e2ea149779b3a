/*
 * Holds the ShopItem list returned by getShopItemsAsync and getShopItems.
 */
package com.peldafen.userpayment;

import java.util.List;

public class ShopItemResult {
  List<ShopItem> items;

  public ShopItemResult(List<ShopItem> items) {
    this.items = items;
  }

  public List<ShopItem> getItems() {
    return items;
  }
}
