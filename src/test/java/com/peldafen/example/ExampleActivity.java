package com.peldafen.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.peldafen.attribution.AttrCallback;
import com.peldafen.attribution.SimpleAttributionInfo;
import com.peldafen.simplenativeandroidsdk.SimpleCallback;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import java.util.Date;
import java.util.HashMap;

/**
 * A short game Activity that uses the SDK as a game does.
 */
public class ExampleActivity extends Activity {
    static final String TAG = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = this;
        SimpleNativeAndroidSDK.getAttrInstance().setAttrCallback(new AttrCallback() {
            @Override
            public void callback(SimpleAttributionInfo info) {
                Log.d(TAG, "attribution: " + info.network + " " + info.adid);
            }
        });
        // Games start the SDK off the UI thread: Play services refuses the advertising id there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleNativeAndroidSDK.sdkInit(activity, new SimpleCallback() {
                    @Override
                    public void callback(boolean success, String msg) {
                        Log.d(TAG, "sdkInit: " + success + " " + msg);
                        SimpleNativeAndroidSDK.log("level_up", new HashMap<String, String>() {
                            {
                                put("level", "2");
                            }
                        });
                        SimpleNativeAndroidSDK.logPaySuccess("google", "GPA.0001", "coins_100", new Date(),
                                0.99, "$0.99", "USD");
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
