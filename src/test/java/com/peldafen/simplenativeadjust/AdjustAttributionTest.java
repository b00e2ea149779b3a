/*
 * Checks that on a first start the SDK takes the attribution answered by AdjustServerStub, passes
 * it to the registered callback, exposes its adid as the attribution id and saves it under ADJUST
 * in the peldafen_adjust preferences.
 */
package com.peldafen.simplenativeadjust;

import static org.junit.Assert.*;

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

import java.util.ArrayList;
import java.util.List;

import stubs.AdjustServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdjustAttributionTest {
    @Test
    public void freshStartHandsOnAndSavesTheServersAttribution() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdjustServerStub.start();
        TestHost.grantInternet();
        final List<SimpleAttributionInfo> got = new ArrayList<>();
        SimpleNativeAndroidSDK.getAttrInstance().setAttrCallback(new AttrCallback() {
            @Override
            public void callback(SimpleAttributionInfo info) {
                got.add(info);
            }
        });
        TestHost.sdkInit(activity, null);
        TestHost.await(got, 1);
        assertEquals(AdjustServerStub.NETWORK, got.get(0).network);
        String adid = got.get(0).adid;
        // AdjustServerStub turns the device id into a name-based UUID and drops the dashes, which
        // gives 8+4+4+4+12 = 32 lowercase hex digits. The adid doubles as the failure message.
        assertTrue(adid, adid.matches("[0-9a-f]{32}"));
        assertEquals(adid, SimpleNativeAndroidSDK.getAttrInstance().getAttributionId());
        // The empty default makes a missing key fail the contains check below rather than throw.
        String saved = activity.getSharedPreferences("peldafen_adjust", Context.MODE_PRIVATE).getString("ADJUST", "");
        assertTrue(saved, saved.contains(adid));
    }
}
