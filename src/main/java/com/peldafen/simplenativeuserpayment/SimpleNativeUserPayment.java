/*
 * Keeps one login session and drives purchases from a server order through Play Billing and back.
 * init restores a saved LoginResult and starts the billing connection. From then on, post adds
 * gameAccountId and sessionToken to every request except login. A purchase runs createOrder (or
 * order), then launchBilling with that order id. onPurchasesUpdated then sends payOrder and
 * acknowledges or consumes the token, and refresh pushes unconsumed items and subscriptions to the
 * listener. Server answers, and the state they update, arrive on the main looper.
 */
package com.peldafen.simplenativeuserpayment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peldafen.SimpleConfig;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.base.Utils;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.userpayment.AutoLoginResult;
import com.peldafen.userpayment.CheckLoginResult;
import com.peldafen.userpayment.IPurchaseItemsListener;
import com.peldafen.userpayment.LOGIN_TYPE;
import com.peldafen.userpayment.LoginResult;
import com.peldafen.userpayment.PurchaseItems;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.StartPaymentResult;
import com.peldafen.userpayment.State;
import com.peldafen.userpayment.SubscriptionData;
import com.peldafen.userpayment.UnconsumeItem;
import com.peldafen.userpayment.UserInfoResult;
import com.peldafen.userpayment.UserPaymentInterface;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Login and payments against the game's account/payment server (a JSON POST to userPaymentUrl +
 * "/" + action, off the main thread, answered on the main looper) and Google Play Billing.
 */
public class SimpleNativeUserPayment implements UserPaymentInterface, PurchasesUpdatedListener {
  static String LOG_TAG = "SimpleUserPayment";
  /**
   * The login is saved under this file and key. init reads it, a successful login writes it, and
   * logout clears it.
   */
  static String FILENAME = "peldafen_userpayment";
  static String KEY = "LOGIN";
  static Gson gson = new Gson();

  /**
   * A single worker sends requests one at a time in call order, so a later request cannot overtake
   * an earlier one.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Every server answer is delivered through this handler, so callbacks and the state they set run
   * on the main thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Product ids launched as subscriptions, filled by launchBilling and held in memory only.
   * onPurchasesUpdated acknowledges these and consumes everything else.
   */
  private final Set<String> subscriptionIds = new HashSet<>();
  private Activity activity;
  private SimpleStaticInfo simpleStaticInfo;
  private SimpleConfig config;
  private BillingClient billingClient;
  /**
   * Null means logged out. Non-null means post attaches its account id and session token.
   */
  private LoginResult login;
  private ShopItemResult shopItems;
  /**
   * The last list pushed to the listener. refresh compares against it to skip pushes that would
   * repeat the same list.
   */
  private PurchaseItems purchaseItems;
  private IPurchaseItemsListener iPurchaseItemsListener;

  /** A step of a request: a failure is logged and handed to the caller, if any. */
  abstract class Then<T> implements SDKCallback<T> {
    /**
     * This is null for background steps (payOrder, refresh, consume), whose failures are only
     * logged.
     */
    final SDKCallback<?> caller;

    Then(SDKCallback<?> caller) {
      this.caller = caller;
    }

    @Override
    public void fail(State state) {
      Log.d(LOG_TAG, "request fail " + state.getCode() + " " + state.getMsg());
      if (caller != null) {
        caller.fail(state);
      }
    }
  }

  /**
   * Must run before any other call, since post reads config and simpleStaticInfo. A saved login
   * restores the session and the upload uid without a network call, even if its token has since
   * gone stale.
   */
  @Override
  public void init(Activity activity, SimpleStaticInfo simpleStaticInfo, SimpleConfig simpleConfig) {
    this.activity = activity;
    this.simpleStaticInfo = simpleStaticInfo;
    this.config = simpleConfig;
    String saved = Utils.readDiskData(activity, FILENAME, KEY);
    if (saved != null) {
      login = gson.fromJson(saved, LoginResult.class);
      PeldaFenUploadService.setUid(Long.toString(login.getGameAccountId()));
    }
    // This object receives every purchase update through onPurchasesUpdated.
    billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    startBilling();
  }

  /**
   * The setup result is only logged. Nothing waits for setup or reconnects after a disconnect;
   * onResume calls this method again.
   */
  private void startBilling() {
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(LOG_TAG, "billing setup " + billingResult.getResponseCode());
      }

      @Override
      public void onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "billing disconnected");
      }
    });
  }

  /**
   * T is the Gson target for a 200 body. Example: a logged-in checkLogin sends
   * {"gameAccountId":7,"sessionToken":"old"} to userPaymentUrl + "/checkLogin".
   */
  private <T> void post(final String action, final JsonObject body, final Class<T> type, final SDKCallback<T> sdkCallback) {
    // The session is added on the caller's thread before queueing, and it changes the caller's own
    // body object.
    if (login != null && !action.equals("login")) {
      body.addProperty("gameAccountId", login.getGameAccountId());
      body.addProperty("sessionToken", login.getSessionToken());
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        int status;
        String text;
        try {
          HttpURLConnection conn = (HttpURLConnection) new URL(config.userPaymentUrl + "/" + action).openConnection();
          conn.setRequestMethod("POST");
          conn.setDoOutput(true);
          conn.setRequestProperty("Content-Type", "application/json");
          OutputStream out = conn.getOutputStream();
          out.write(body.toString().getBytes("UTF-8"));
          out.close();
          status = conn.getResponseCode();
          // A non-200 answer reads the error stream, so the server's error text becomes the State
          // message. If that stream is null, the Scanner throws and the request is reported as -1.
          Scanner scanner = new Scanner(status == 200 ? conn.getInputStream() : conn.getErrorStream(), "UTF-8");
          // The \A delimiter reads the whole stream as one token. An empty body gives "".
          text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
          conn.disconnect();
        } catch (Exception e) {
          // -1 marks a connection or I/O failure. The message is the exception's, which may be
          // null.
          status = -1;
          text = e.getMessage();
        }
        final int code = status;
        final String answer = text;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // Only 200 counts as success, so any other 2xx goes to fail. Gson parses the body here
            // on the main thread, outside the worker's try block.
            if (code == 200) {
              sdkCallback.success(gson.fromJson(answer, type));
            } else {
              sdkCallback.fail(new State(code, answer));
            }
          }
        });
      }
    });
  }

  // Facebook and Google sign-in are not rebuilt: the device id is the identity for every type.
  private JsonObject identity(LOGIN_TYPE loginType) {
    // Every login, bind and unbind body has this shape, for example
    // {"loginType":"DEVICE","identity":<deviceid>}.
    JsonObject body = new JsonObject();
    body.addProperty("loginType", loginType.name());
    body.addProperty("identity", simpleStaticInfo.deviceid);
    return body;
  }

  @Override
  public void bindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> sdkCallback) {
    post("bind", identity(loginType), UserInfoResult.class, sdkCallback);
  }

  @Override
  public void unbindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> sdkCallback) {
    post("unbind", identity(loginType), UserInfoResult.class, sdkCallback);
  }

  @Override
  public void loginWithTypeAsync(LOGIN_TYPE loginType, final SDKCallback<LoginResult> sdkCallback) {
    // On success the session is kept, saved to disk and set as the upload uid before the caller is
    // told. The caller's next request therefore already carries the new session.
    post("login", identity(loginType), LoginResult.class, new Then<LoginResult>(sdkCallback) {
      @Override
      public void success(LoginResult result) {
        login = result;
        Utils.saveDiskData(activity, FILENAME, KEY, gson.toJson(result));
        PeldaFenUploadService.setUid(Long.toString(result.getGameAccountId()));
        sdkCallback.success(result);
      }
    });
  }

  @Override
  public void logout() {
    // Logout is local only: no request is sent. Clearing the file means the next start has no
    // session. Cached shop and purchase items are kept.
    Utils.clearDiskData(activity, FILENAME, KEY);
    login = null;
  }

  @Override
  public void checkLoginAsync(SDKCallback<CheckLoginResult> sdkCallback) {
    // The body is empty: post adds the session when logged in, otherwise the server receives {}.
    post("checkLogin", new JsonObject(), CheckLoginResult.class, sdkCallback);
  }

  @Override
  public void getUserInfoAsync(SDKCallback<UserInfoResult> sdkCallback) {
    post("userInfo", new JsonObject(), UserInfoResult.class, sdkCallback);
  }

  @Override
  public void getShopItemsAsync(final SDKCallback<ShopItemResult> sdkCallback) {
    post("shopItems", new JsonObject(), ShopItemResult.class, new Then<ShopItemResult>(sdkCallback) {
      @Override
      public void success(ShopItemResult result) {
        // Cached for getShopItems, which returns null until the first successful fetch.
        shopItems = result;
        sdkCallback.success(result);
      }
    });
  }

  @Override
  public ShopItemResult getShopItems() {
    return shopItems;
  }

  @Override
  public void startPayment(String itemId, final String googlePlaySubscriptionId, final SDKCallback<StartPaymentResult> sdkCallback) {
    JsonObject body = new JsonObject();
    body.addProperty("itemId", itemId);
    // When Utils.notNull accepts the subscription id, that product is bought as SUBS; otherwise
    // itemId itself is the INAPP product. Example: itemId "gems" with null gives INAPP "gems",
    // while "vip" gives SUBS "vip".
    final boolean subs = Utils.notNull(googlePlaySubscriptionId);
    final String productId = subs ? googlePlaySubscriptionId : itemId;
    // The server order is created before Play opens, so its id can travel inside the billing flow.
    post("createOrder", body, StartPaymentResult.class, new Then<StartPaymentResult>(sdkCallback) {
      @Override
      public void success(StartPaymentResult result) {
        launchBilling(productId, subs, result, sdkCallback);
      }
    });
  }

  @Override
  public void startPaymentForSimpleGame(String sdkOrderId, final SDKCallback<StartPaymentResult> sdkCallback) {
    JsonObject body = new JsonObject();
    // sdkOrderId must be a decimal long. Anything else throws NumberFormatException on the
    // caller's thread.
    body.addProperty("gameOrderId", Long.parseLong(sdkOrderId));
    post("order", body, UnconsumeItem.class, new Then<UnconsumeItem>(sdkCallback) {
      @Override
      public void success(UnconsumeItem order) {
        // An existing order is always bought as INAPP under its itemId.
        launchBilling(order.getItemId(), false, new StartPaymentResult(order.getGameOrderId()), sdkCallback);
      }
    });
  }

  // The order id goes as the obfuscated profile id, which onPurchasesUpdated reads back.
  private void launchBilling(String productId, final boolean subs, final StartPaymentResult result,
                             final SDKCallback<StartPaymentResult> sdkCallback) {
    // The id is recorded before the query, so the later purchase update knows to acknowledge it
    // rather than consume it.
    if (subs) {
      subscriptionIds.add(productId);
    }
    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
        .setProductType(subs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
        .setProductList(Collections.singletonList(product)).build(), new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        // An OK response with an empty list, such as an id Play does not know, counts as not
        // found. The caller then fails with response code 0 (OK) and its debug message.
        boolean found = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty();
        if (found) {
          BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
              .setProductDetails(list.get(0));
          if (subs) {
            // Subscriptions use the first offer's token, whatever other offers Play lists.
            params.setOfferToken(list.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
          }
          // The query result is replaced by the launch result. Success therefore means the
          // purchase screen opened, not that payment completed; the purchase itself arrives in
          // onPurchasesUpdated. With no login, the account id sent is 0.
          billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
              .setProductDetailsParamsList(Collections.singletonList(params.build()))
              .setObfuscatedAccountId(Long.toString(getGameAccountId()))
              .setObfuscatedProfileId(Long.toString(result.getGameOrderId())).build());
        }
        if (found && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          sdkCallback.success(result);
        } else {
          sdkCallback.fail(new State(billingResult.getResponseCode(), billingResult.getDebugMessage()));
        }
      }
    });
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    Log.d(LOG_TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
    // There is nothing to settle when Play sends no purchase list. The response code is only
    // logged.
    if (purchases == null) {
      return;
    }
    for (final Purchase purchase : purchases) {
      // Only the first product of each purchase is used.
      final String productId = purchase.getProducts().get(0);
      JsonObject body = new JsonObject();
      // The order id is read back from the profile id set in launchBilling. A purchase without one
      // makes Long.parseLong throw.
      body.addProperty("gameOrderId", Long.parseLong(purchase.getAccountIdentifiers().getObfuscatedProfileId()));
      body.addProperty("productId", productId);
      body.addProperty("purchaseToken", purchase.getPurchaseToken());
      // The token is settled only after the server records the payment, so a failed payOrder
      // leaves the purchase neither acknowledged nor consumed.
      post("payOrder", body, JsonObject.class, new Then<JsonObject>(null) {
        @Override
        public void success(JsonObject result) {
          // Subscriptions are acknowledged so they stay owned. Everything else is consumed so it
          // can be bought again.
          if (subscriptionIds.contains(productId)) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
              @Override
              public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(LOG_TAG, "acknowledge " + billingResult.getResponseCode());
              }
            });
          } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                  @Override
                  public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.d(LOG_TAG, "consume " + billingResult.getResponseCode());
                  }
                });
          }
          // Runs without waiting for the acknowledge or consume to finish.
          refresh();
        }
      });
    }
  }

  @Override
  public void querySubscriptionAsync(SDKCallback<SubscriptionData> sdkCallback) {
    post("subscriptions", new JsonObject(), SubscriptionData.class, sdkCallback);
  }

  @Override
  public void setIPurchaseItemsListener(IPurchaseItemsListener iPurchaseItemsListener) {
    this.iPurchaseItemsListener = iPurchaseItemsListener;
    // Pushes the current state at once. A null listener stops later refreshes.
    refresh();
  }

  // Pushes the unconsumed items when they changed since the last push, the subscriptions always.
  private void refresh() {
    // Without a listener, no requests are sent at all.
    if (iPurchaseItemsListener == null) {
      return;
    }
    post("unconsumeItems", new JsonObject(), PurchaseItems.class, new Then<PurchaseItems>(null) {
      @Override
      public void success(PurchaseItems result) {
        // The first answer is always pushed, because purchaseItems starts null. After that, only a
        // different toHashValue triggers a push.
        if (purchaseItems == null || purchaseItems.toHashValue() != result.toHashValue()) {
          purchaseItems = result;
          iPurchaseItemsListener.getPurchaseItems(result);
        }
      }
    });
    // Queued right after the items request. The single worker keeps that order, but each answer is
    // handled on its own.
    querySubscriptionAsync(new Then<SubscriptionData>(null) {
      @Override
      public void success(SubscriptionData result) {
        iPurchaseItemsListener.getSubscriptionItems(result);
      }
    });
  }

  @Override
  public void consumeItem(long gameOrderId) {
    JsonObject body = new JsonObject();
    body.addProperty("gameOrderId", gameOrderId);
    // Once the server marks the order consumed, refresh sends the new list if it changed.
    post("consume", body, JsonObject.class, new Then<JsonObject>(null) {
      @Override
      public void success(JsonObject result) {
        refresh();
      }
    });
  }

  @Override
  public void autoLoginAsync(boolean forceRetry, final SDKCallback<AutoLoginResult> callback) {
    // A saved or earlier login answers at once, on the caller's thread, with isNew false and no
    // network call, so a stale session is not noticed here. forceRetry skips this and logs in
    // again by device id.
    if (login != null && !forceRetry) {
      callback.success(new AutoLoginResult(config.gameName, login.getGameAccountId(), login.getLoginType(), false));
      return;
    }
    loginWithTypeAsync(LOGIN_TYPE.DEVICE, new Then<LoginResult>(callback) {
      @Override
      public void success(LoginResult result) {
        callback.success(new AutoLoginResult(config.gameName, result.getGameAccountId(), result.getLoginType(),
            result.isNew()));
      }
    });
  }

  @Override
  public boolean isLogin() {
    return login != null;
  }

  @Override
  public long getGameAccountId() {
    // 0 stands for no login.
    return login == null ? 0 : login.getGameAccountId();
  }

  @Override
  public void printDatabase() {
    Log.i(LOG_TAG, "login: " + gson.toJson(login) + " purchaseItems: " + gson.toJson(purchaseItems));
  }

  @Override
  public void onPause(Context context) {
    // onResume reconnects billing.
    billingClient.endConnection();
  }

  @Override
  public void onResume(Context context) {
    startBilling();
    // Reconnects billing and, if a listener is set, fetches items and subscriptions again.
    refresh();
  }
}
