/*
 * Exposes the TopOn SDK as the mediation adapter: type "topon", version read from the SDK, and
 * init using appid and appkey from the config.
 */
package com.peldafen.simplenativetopon;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.peldafen.SimpleConfig;
import com.peldafen.simplenativead.AdapterInitCallback;
import com.peldafen.simplenativead.AdapterInterface;

/**
 * Ad mediation through the TopOn SDK.
 */
public class ToponAdapter implements AdapterInterface {
    @Override
    public String getMediationType() {
        return "topon";
    }

    @Override
    public String getMediationVersion() {
        return ATSDK.getSDKVersionName();
    }

    @Override
    public void init(Activity activity, SimpleConfig config, AdapterInitCallback callback) {
        ATSDK.init(activity, config.androidToponAppid, config.androidToponAppkey);
        // initFinish is called as soon as ATSDK.init returns, without waiting for any result from
        // TopOn.
        callback.initFinish();
    }

    /**
     * Nothing is forwarded to TopOn on resume or pause.
     */
    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }
}
