package com.peldafen.simplenativeadjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.peldafen.TestHost;
import com.peldafen.attribution.AttrCallback;
import com.peldafen.attribution.AttributionInterface;
import com.peldafen.attribution.SimpleAttributionInfo;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdjustServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdjustAttributionTest {
    @Test
    public void freshStartHandsOnAndSavesTheServersAttribution() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdjustServerStub.start();
        TestHost.grantInternet();
        final SimpleAttributionInfo[] got = new SimpleAttributionInfo[1];
        AttributionInterface attr = SimpleNativeAndroidSDK.getAttrInstance();
        attr.setAttrCallback(new AttrCallback() {
            @Override
            public void callback(SimpleAttributionInfo info) {
                got[0] = info;
            }
        });
        TestHost.sdkInit(activity, null);
        TestHost.awaitAttribution();

        assertEquals(AdjustServerStub.NETWORK, got[0].network);
        assertTrue(got[0].adid, got[0].adid.matches("[0-9a-f]{32}"));
        assertEquals(got[0].adid, attr.getAttributionId());
        String saved = activity.getSharedPreferences("peldafen_adjust", Context.MODE_PRIVATE).getString("ADJUST", "");
        assertTrue(saved, saved.contains("\"adid\":\"" + got[0].adid + "\""));
    }
}
