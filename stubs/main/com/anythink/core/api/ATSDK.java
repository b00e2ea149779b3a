package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TopOn's ad SDK, which no registry serves. It shows no ads: init only logs the
 * app id, so that the SDK's start can run.
 */
public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
        Log.d("ATSDK", "stand-in init with app id " + appId);
    }

    public static String getSDKVersionName() {
        return "stub-1.0";
    }
}
