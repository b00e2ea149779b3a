/*
 * Wraps the list of UnconsumeItem entries handed to IPurchaseItemsListener and can fold that list
 * into a single number.
 */
package com.peldafen.userpayment;

import java.util.ArrayList;
import java.util.List;

public class PurchaseItems {
  List<UnconsumeItem> unconsumeItems;

  public PurchaseItems(List<UnconsumeItem> unconsumeItems) {
    this.unconsumeItems = unconsumeItems;
  }

  public List<UnconsumeItem> getUnconsumeItems() {
    return unconsumeItems;
  }

  /**
   * Starts from an empty, mutable ArrayList, so toHashValue on a new instance returns 0.
   */
  public static PurchaseItems newOne() {
    List<UnconsumeItem> unconsumeItems = new ArrayList<>();
    return new PurchaseItems(unconsumeItems);
  }

  /**
   * Sums each item's gameOrderId, so list order does not matter: ids 5 and 7 give 12 in either
   * order, and a long overflow wraps around.
   */
  public long toHashValue() {
    long hashValue = 0;
    for (UnconsumeItem unconsumeItem: unconsumeItems) {
      hashValue += unconsumeItem.gameOrderId;
    }
    return hashValue;
  }
}
