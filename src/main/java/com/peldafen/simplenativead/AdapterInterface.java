/*
 * Contract that each ad mediation wrapper fulfils: type and version strings, an init that reports
 * completion through the callback, and resume and pause hooks.
 */
package com.peldafen.simplenativead;

import android.app.Activity;
import android.content.Context;

import com.peldafen.SimpleConfig;

/**
 * 广告聚合SDK的接口
 */
public interface AdapterInterface {
    String getMediationType();
    String getMediationVersion();
    void init(Activity activity, SimpleConfig config, AdapterInitCallback callback);
    void onResume(Context context);
    void onPause(Context context);
}
