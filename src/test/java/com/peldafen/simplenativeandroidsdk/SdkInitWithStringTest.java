package com.peldafen.simplenativeandroidsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.peldafen.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.LogServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SdkInitWithStringTest {
    @Test
    public void eventsBeforeInitAreDroppedThenInitFromStringStarts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogServiceStub logs = TestHost.logs();
        assertFalse(SimpleNativeAndroidSDK.log("too_early", new HashMap<String, String>()));

        String json = "{\"gameName\":\"stringgame\",\"aliLogUrl\":\"" + TestHost.config.aliLogUrl + "\"}";
        assertArrayEquals(new Object[]{true, "sdk start"}, TestHost.sdkInit(activity, json));
        assertEquals("stringgame", logs.await("game_start", 1).get(0).get("gameName").getAsString());
    }
}
