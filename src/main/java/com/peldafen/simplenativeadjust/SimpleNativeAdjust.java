/*
 * Attribution back end built on the Adjust SDK. init configures and starts Adjust, then replays
 * any attribution saved by an earlier run. Each new attribution Adjust reports is saved to private
 * preferences as JSON and passed to the BaseAttribution callback, and onResume/onPause are
 * forwarded to Adjust.
 */
package com.peldafen.simplenativeadjust;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.gson.Gson;
import com.peldafen.SimpleConfig;
import com.peldafen.attribution.BaseAttribution;
import com.peldafen.attribution.SimpleAttributionInfo;

public class SimpleNativeAdjust extends BaseAttribution {
    static Gson gson = new Gson();

    String LOG_TAG = "SimpleAdjust";
    String attrid = "";
    static String FILENAME = "peldafen_adjust";
    static String key = "ADJUST";
    /**
     * Holds only the attribution restored from preferences; the listener declares its own local of
     * the same name, so a fresh Adjust result does not update this field.
     */
    private static SimpleAttributionInfo info;

    @Override
    public void init(final Activity activity, SimpleConfig config) {
        // config.debug switches to the sandbox environment with verbose logging; otherwise Adjust
        // runs in production at INFO level.
        String ev = AdjustConfig.ENVIRONMENT_PRODUCTION;
        LogLevel level = LogLevel.INFO;
        if (config.debug) {
            ev = AdjustConfig.ENVIRONMENT_SANDBOX;
            level = LogLevel.VERBOSE;
        }
        Log.d(LOG_TAG, "ready to start with " + config.androidAdjustAppkey);
        AdjustConfig adConfig = new AdjustConfig(activity, config.androidAdjustAppkey, ev);
        adConfig.setLogLevel(level);

        // set callback for attribution
        adConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // attrid is set only here, so getAttributionId returns "" until Adjust reports in
                // this process, even when a saved attribution was replayed.
                attrid = attribution.adid;
                SimpleAttributionInfo info = new SimpleAttributionInfo(attribution.network, attribution.campaign, attribution.adgroup,
                        attribution.creative, attribution.adid);
                Log.d(LOG_TAG, "get adjust callback:" + gson.toJson(info));
                saveAttrData(activity,gson.toJson(info));
                callAttrCallbackFromThird(info);
            }
        });
        // onResume follows onCreate at once so Adjust treats the app as in the foreground from the
        // start; after that, this class's onResume and onPause keep Adjust in step.
        Adjust.onCreate(adConfig);
        Adjust.onResume();
        // The stored attribution is replayed after Adjust has started, so the callback can fire
        // twice: once from the saved copy and again when Adjust reports.
        readAttrData(activity);
    }

    @Override
    public String getAttributionType() {
        return "adjust";
    }

    @Override
    public String getAttributionVersion() {
        return "0.2.1";
    }

    @Override
    public String getAttributionId() {
        return attrid;
    }

    @Override
    public void onResume(Context context) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Context context) {
        Adjust.onPause();
    }

    /**
     * Writes to the same file and key that readAttrData reads on the next init.
     */
    void saveAttrData(Activity activity, String data) {
        SharedPreferences sharedRef = activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedRef.edit();
        editor.putString(key, data);
        editor.apply();
        Log.i("peldafen", "save attr data");
    }

    void readAttrData(Activity activity) {
        SharedPreferences sharedRef = activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        String result = sharedRef.getString(key, "");
        // Requiring a length over 2 skips an empty value and a bare "{}".
        if (result != null && result.length() > 2) {
            Log.i("peldafen", "read data from local Shared " + result);
            info = gson.fromJson(result, SimpleAttributionInfo.class);
            callAttrCallbackFromThird(info);
        }
    }
}
