/*
 * A sample game Activity that registers an attribution callback, then starts the SDK on a worker
 * thread. When the start calls back, it logs two events, tries auto login and, only after a
 * successful login, fetches the shop items. Every answer is added to answers, and onResume and
 * onPause pass the lifecycle on to the SDK.
 */
package com.peldafen.example;

import android.app.Activity;
import android.os.Bundle;

import com.peldafen.attribution.AttrCallback;
import com.peldafen.attribution.SimpleAttributionInfo;
import com.peldafen.simplenativeandroidsdk.SimpleCallback;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.userpayment.AutoLoginResult;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.ShopItemResult;
import com.peldafen.userpayment.State;
import com.peldafen.userpayment.UserPaymentInterface;

import java.util.*;

/** A short game Activity; answers keeps what the SDK answered, as a game would show it. */
public class ExampleActivity extends Activity {
    /**
     * Holds results in arrival order. A run where every step succeeds adds four entries: the start
     * message, the attribution info, the AutoLoginResult and the ShopItemResult. A failed auto
     * login adds its State, and the shop query is then never made.
     */
    final List<Object> answers = new ArrayList<>();

    /**
     * Records either outcome, so a failure shows up as its State instead of being lost. Subclasses
     * override success to chain the next call.
     */
    class Show<T> implements SDKCallback<T> {
        public void success(T result) {
            answers.add(result);
        }

        public void fail(State state) {
            answers.add(state);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed because inside the anonymous Runnable and callbacks, this would refer to those
        // objects and not to the Activity.
        final Activity activity = this;
        // Set before the start thread is launched, so an attribution delivered during the start
        // already has a receiver.
        SimpleNativeAndroidSDK.getAttrInstance().setAttrCallback(new AttrCallback() {
            @Override
            public void callback(SimpleAttributionInfo info) {
                answers.add(info);
            }
        });
        // Games start the SDK off the UI thread: Play services refuses the advertising id there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleNativeAndroidSDK.sdkInit(activity, new SimpleCallback() {
                    @Override
                    public void callback(boolean success, String msg) {
                        answers.add(msg);
                        SimpleNativeAndroidSDK.log("level_up", new HashMap<String, String>());
                        SimpleNativeAndroidSDK.logPaySuccess("google", "GPA.0001", "coins_100", new Date(),
                                0.99, "$0.99", "USD");
                        final UserPaymentInterface payment = SimpleNativeAndroidSDK.getUserPaymentInterface();
                        payment.autoLoginAsync(false, new Show<AutoLoginResult>() {
                            @Override
                            public void success(AutoLoginResult result) {
                                // Recording the result first keeps the login result ahead of the
                                // shop items in answers.
                                super.success(result);
                                payment.getShopItemsAsync(new Show<ShopItemResult>());
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SimpleNativeAndroidSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SimpleNativeAndroidSDK.onPause(this);
    }
}
