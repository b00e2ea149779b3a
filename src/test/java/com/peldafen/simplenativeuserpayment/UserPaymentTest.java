/*
 * Exercises the user-payment interface against GameServerStub: device login, binding, shop items,
 * purchases and subscriptions. The first @Before starts the game server and the SDK, later tests
 * reuse them, and every test gets a fresh device login whose account id is kept in id. Answer
 * collects one callback: a success is cast to its result type, a failure to State. Purchases are
 * completed by passing a Purchase straight to onPurchasesUpdated, because the billing service
 * reports itself disconnected.
 */
package com.peldafen.simplenativeuserpayment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.peldafen.TestHost;
import com.peldafen.TestHost.Answer;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.userpayment.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import stubs.GameServerStub;

/** Each test begins with a device login. Google Play is absent: a test hands in its purchase. */
@RunWith(RobolectricTestRunner.class)
public class UserPaymentTest {
    /**
     * Static so the server and the SDK start survive across test instances; null marks the first
     * test.
     */
    private static GameServerStub server;
    private UserPaymentInterface up = SimpleNativeAndroidSDK.getUserPaymentInterface();
    private long id;

    @Before
    public void login() throws Exception {
        if (server == null) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device01");
            server = TestHost.gameServer();
            TestHost.sdkInit(activity, null);
        }
        Answer<LoginResult> login = new Answer<>();
        up.loginWithTypeAsync(LOGIN_TYPE.DEVICE, login);
        id = ((LoginResult) login.await()).getGameAccountId();
    }

    private long payAndGooglePlayPays(String itemId, String productId) throws Exception {
        Answer<StartPaymentResult> pay = new Answer<>();
        // Passes "" when the Play product id equals the item id and the Play product id otherwise,
        // as with vip_month and vip_month_gp.
        up.startPayment(itemId, productId.equals(itemId) ? "" : productId, pay);
        // The billing flow fails with SERVICE_DISCONNECTED, but the server order already exists,
        // so its id can be read from lastOrderId.
        assertEquals("unpaid", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, ((State) pay.await()).getCode());
        long order = server.lastOrderId;
        Purchase purchase = new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token" + order
                + "\",\"obfuscatedProfileId\":\"" + order + "\"}", "");
        ((SimpleNativeUserPayment) up).onPurchasesUpdated(BillingResult.newBuilder().build(), Collections.singletonList(purchase));
        return order;
    }

    @Test
    public void deviceLoginSetsAccountAndUidUntilLogout() throws Exception {
        assertEquals(id, up.getGameAccountId());
        SimpleNativeAndroidSDK.log("after_login", new HashMap<String, String>());
        assertEquals(Long.toString(id), TestHost.logs().await("after_login", 1).get(0).get("uid").getAsString());
        Answer<AutoLoginResult> auto = new Answer<>();
        up.autoLoginAsync(false, auto);
        // Uses get(0) without waiting, because an already logged-in user gets the answer before
        // autoLoginAsync returns.
        assertEquals("answered at once", id, ((AutoLoginResult) auto.get(0)).getGameAccountId());
        up.logout();
        assertFalse(up.isLogin());
        assertEquals(0, up.getGameAccountId());
    }

    @Test
    public void bindAndUnbindButNeverTheLastIdentity() throws Exception {
        Answer<UserInfoResult> bind = new Answer<>();
        up.bindWithTypeAsync(LOGIN_TYPE.FACEBOOK, bind);
        assertEquals(Arrays.asList("DEVICE", "FACEBOOK"), ((UserInfoResult) bind.await()).getBindTypes());
        Answer<UserInfoResult> unbind = new Answer<>();
        up.unbindWithTypeAsync(LOGIN_TYPE.FACEBOOK, unbind);
        assertEquals(Arrays.asList("DEVICE"), ((UserInfoResult) unbind.await()).getBindTypes());
        Answer<UserInfoResult> last = new Answer<>();
        up.unbindWithTypeAsync(LOGIN_TYPE.DEVICE, last);
        // GameServerStub refuses to unbind an account's last identity with status 400, which
        // arrives as a failure State carrying that code.
        assertEquals(400, ((State) last.await()).getCode());
    }

    @Test
    public void shopItemsAreKept() throws Exception {
        assertNull(up.getShopItems());
        Answer<ShopItemResult> shop = new Answer<>();
        up.getShopItemsAsync(shop);
        // assertSame shows that the kept shop items are the same object that was passed to the
        // callback.
        assertSame(shop.await(), up.getShopItems());
    }

    @Test
    public void paidItemIsPushedOnceUntilConsumed() throws Exception {
        final List<PurchaseItems> pushed = new ArrayList<>();
        final List<SubscriptionData> refreshed = new ArrayList<>();
        up.setIPurchaseItemsListener(new IPurchaseItemsListener() {
            public void getPurchaseItems(PurchaseItems purchaseItems) {
                pushed.add(purchaseItems);
            }

            public void getSubscriptionItems(SubscriptionData subscriptionData) {
                refreshed.add(subscriptionData);
            }
        });
        // Setting the listener causes a first refresh. Counting refreshes tells the test when
        // pushed is up to date.
        TestHost.await(refreshed, 1);
        long order = payAndGooglePlayPays("coins_100", "coins_100");
        TestHost.await(refreshed, 2);
        // Index 0 came from the refresh when the listener was set; index 1 is the push after
        // payment.
        assertEquals(order, pushed.get(1).getUnconsumeItems().get(0).getGameOrderId());
        // This refresh finds the same unconsumed items, so it pushes nothing.
        up.onResume(null);
        TestHost.await(refreshed, 3);
        assertEquals("unchanged items are not pushed again", 2, pushed.size());
        up.consumeItem(order);
        TestHost.await(refreshed, 4);
        // The consumed order now has status 2, and unconsumeItems lists only status 1, so the
        // third push is empty.
        assertEquals(0, pushed.get(2).getUnconsumeItems().size());
    }

    @Test
    public void paidSubscriptionShowsInQuery() throws Exception {
        payAndGooglePlayPays("vip_month", "vip_month_gp");
        Answer<SubscriptionData> subs = new Answer<>();
        up.querySubscriptionAsync(subs);
        // The query answers with the server's item id vip_month, not with the Play product id used
        // for the purchase.
        assertEquals("vip_month", ((SubscriptionData) subs.await()).getSubscriptionItems().get(0).getItemId());
    }
}
