/*
 * Callback that receives unconsumed purchases and subscription data, one method for each.
 */
package com.peldafen.userpayment;

public interface IPurchaseItemsListener {
  void getPurchaseItems(PurchaseItems purchaseItems);
  void getSubscriptionItems(SubscriptionData subscriptionData);
}
