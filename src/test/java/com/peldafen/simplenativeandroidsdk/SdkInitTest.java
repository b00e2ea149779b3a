/*
 * Tests starting the SDK from the config asset and from a string, and the fields of logged events
 * as read back through TestHost.logs(). The SDK starts once per JVM, so logged() runs the first
 * init lazily and stores its callback answer in the static started. Each test that needs a running
 * SDK calls logged() first, whatever order JUnit picks.
 */
package com.peldafen.simplenativeandroidsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.peldafen.TestHost;
import com.peldafen.log.PeldaFenUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** The SDK starts once per JVM: the first test that needs it starts it from the asset config. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * Static so it outlives the separate instance JUnit creates for each test; null means no test
     * has started the SDK yet.
     */
    private static List<Object> started;
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private JsonObject logged(String event) throws Exception {
        if (started == null) {
            started = TestHost.sdkInit(activity, null);
        }
        // Returns the first record of the event, so an event name logged by more than one test
        // returns whichever record arrived first.
        return TestHost.logs().await(event, 1).get(0);
    }

    @Test
    public void sdkInitFromAssetsStartsOnceAndSendsGameStart() throws Exception {
        JsonObject start = logged("game_start");
        assertEquals(Arrays.asList(true, "sdk start"), started);
        // An empty list means the callback was never called for the repeated init.
        assertEquals("a second init is skipped", 0, TestHost.sdkInit(activity, null).size());
        assertEquals("adjust", start.get("attr_name").getAsString());
        assertEquals("topon stub-1.0", start.get("ad_mediation_type").getAsString() + " " + start.get("ad_mediation_version").getAsString());
        assertEquals("tag1", start.get("adtag").getAsString());
        // start_config carries the whole config JSON Base64-encoded, so the app id is checked in
        // the decoded text.
        String config = new String(Base64.decode(start.get("start_config").getAsString(), Base64.DEFAULT));
        assertTrue(config, config.contains("\"androidToponAppid\":\"a1topon\""));
    }

    @Test
    public void missingAssetAndBadJsonReportFailure() {
        final List<Object> result = new ArrayList<>();
        SimpleCallback callback = new SimpleCallback() {
            @Override
            public void callback(boolean success, String msg) {
                result.add(success);
                // Only the first word is kept, so the check does not depend on the rest of the
                // message.
                result.add(msg.split(" ", 2)[0]);
            }
        };
        SimpleNativeAndroidSDK.CONFIG_NAME = "Missing.json";
        SimpleNativeAndroidSDK.sdkInit(activity, callback);
        // Restored at once because CONFIG_NAME is static and later starts read the asset through
        // it.
        SimpleNativeAndroidSDK.CONFIG_NAME = "PeldaFenConfig.json";
        SimpleNativeAndroidSDK.sdkInitWithString(activity, "[1]", callback);
        assertEquals(Arrays.asList(false, "not", false, "sdkInitWithString"), result);
    }

    @Test
    public void loggedEventCarriesStaticInfoThenUid() throws Exception {
        logged("game_start");
        SimpleNativeAndroidSDK.log("level_up", new HashMap<String, String>());
        assertEquals("examplegame", logged("level_up").get("gameName").getAsString());
        PeldaFenUploadService.setUid("1001");
        SimpleNativeAndroidSDK.log("level_end", new HashMap<String, String>());
        assertEquals("1001", logged("level_end").get("uid").getAsString());
    }

    @Test
    public void paySuccessWritesTheDateInGmt() throws Exception {
        logged("game_start");
        TimeZone zone = TimeZone.getDefault();
        // Shanghai is GMT+8, so formatting Date(0) in local time would give 08:00:00; the expected
        // 00:00:00 shows the date is written in GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        SimpleNativeAndroidSDK.logPaySuccess("google", "GPA.1", "coins", new Date(0), 1.0, "$1.00", "USD");
        TimeZone.setDefault(zone);
        assertEquals("1970-01-01 00:00:00", logged("pay_success").get("purchaseDate").getAsString());
    }
}
