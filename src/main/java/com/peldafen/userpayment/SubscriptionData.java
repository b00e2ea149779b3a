/*
 * Wraps the subscription item list delivered by querySubscriptionAsync and by
 * IPurchaseItemsListener.getSubscriptionItems; the constructor keeps the list it is given and does
 * not copy it.
 */
package com.peldafen.userpayment;

import java.util.List;

public class SubscriptionData {
  List<SubscriptionItem> subscriptionItems;

  public SubscriptionData(List<SubscriptionItem> subscriptionItems) {
    this.subscriptionItems = subscriptionItems;
  }

  public List<SubscriptionItem> getSubscriptionItems() {
    return subscriptionItems;
  }
}
