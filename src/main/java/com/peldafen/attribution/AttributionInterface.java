/*
 * Contract that each attribution SDK wrapper fulfils: init with the activity and config, forward
 * resume and pause, report type, version and id, and deliver results to the set AttrCallback.
 */
package com.peldafen.attribution;

import android.app.Activity;
import android.content.Context;

import com.peldafen.SimpleConfig;

/**
 * 归因SDK的接口
 */
public interface AttributionInterface {
    void init(Activity activity, SimpleConfig config);
    String getAttributionType();
    String getAttributionVersion();
    String getAttributionId();
    void onResume(Context context);
    void onPause(Context context);
    void setAttrCallback(AttrCallback attrCallback);
}
