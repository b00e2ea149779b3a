/*
 * Declares the account, shop, payment and subscription operations for an Android activity. Login
 * and account binding use a LOGIN_TYPE. The Async methods and both startPayment methods return
 * nothing and report through an SDKCallback, whose success carries the typed result and whose fail
 * carries a State. Purchases that are not yet consumed arrive through the listener set by
 * setIPurchaseItemsListener, and each one is identified by its gameOrderId.
 */
package com.peldafen.userpayment;

import android.app.Activity;
import android.content.Context;

import com.peldafen.SimpleConfig;
import com.peldafen.base.SimpleStaticInfo;

public interface UserPaymentInterface {
  void init(Activity activity, SimpleStaticInfo simpleStaticInfo, SimpleConfig simpleConfig);
  void bindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> sdkCallback);
  void unbindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> sdkCallback);
  void loginWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<LoginResult> sdkCallback);
  void logout();
  void checkLoginAsync(SDKCallback<CheckLoginResult> sdkCallback);
  void getUserInfoAsync(SDKCallback<UserInfoResult> sdkCallback);

  void getShopItemsAsync(SDKCallback<ShopItemResult> sdkCallback);
  /**
   * Returns the shop list directly instead of through a callback.
   */
  ShopItemResult getShopItems();
  /**
   * Takes both an item id and a Google Play subscription id; the callback's result carries the new
   * game order id.
   */
  void startPayment(String itemId, String googlePlaySubscriptionId, SDKCallback<StartPaymentResult> sdkCallback);
  void startPaymentForSimpleGame(String sdkOrderId, SDKCallback<StartPaymentResult> sdkCallback);
  void querySubscriptionAsync(SDKCallback<SubscriptionData> sdkCallback);

  /**
   * Registers the receiver for PurchaseItems and SubscriptionData.
   */
  void setIPurchaseItemsListener(IPurchaseItemsListener iPurchaseItemsListener);
  /**
   * Takes the gameOrderId found in UnconsumeItem or StartPaymentResult.
   */
  void consumeItem(long gameOrderId);

  // auto login
  void autoLoginAsync(boolean forceRetry, SDKCallback<AutoLoginResult> callback);
  boolean isLogin();
  long getGameAccountId();
  void printDatabase();

  /**
   * Both lifecycle hooks take a Context, not the Activity passed to init.
   */
  void onPause(Context context);
  void onResume(Context context);
}
