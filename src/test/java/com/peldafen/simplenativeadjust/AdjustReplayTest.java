package com.peldafen.simplenativeadjust;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.peldafen.TestHost;
import com.peldafen.attribution.AttrCallback;
import com.peldafen.attribution.SimpleAttributionInfo;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustReplayTest {
    @Test
    public void nextStartReplaysTheSavedAttributionAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("peldafen_adjust", Context.MODE_PRIVATE).edit()
                .putString("ADJUST", "{\"network\":\"Saved\",\"adid\":\"saved01\"}").commit();
        final SimpleAttributionInfo[] got = new SimpleAttributionInfo[1];
        SimpleNativeAndroidSDK.getAttrInstance().setAttrCallback(new AttrCallback() {
            @Override
            public void callback(SimpleAttributionInfo info) {
                got[0] = info;
            }
        });
        // No INTERNET grant: Adjust sends nothing, so only the saved one can come.
        TestHost.sdkInit(activity, null);

        assertEquals("Saved", got[0].network);
        assertEquals("saved01", got[0].adid);
        assertEquals("", SimpleNativeAndroidSDK.getAttrInstance().getAttributionId());
    }
}
