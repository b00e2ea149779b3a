package com.peldafen.simplenativeandroidsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.peldafen.TestHost;
import com.peldafen.log.PeldaFenUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import stubs.LogServiceStub;

/**
 * The SDK starts once per JVM: the first test to need it starts it from the asset config.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private static Object[] started;
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private LogServiceStub start() throws Exception {
        LogServiceStub logs = TestHost.logs();
        if (started == null) {
            started = TestHost.sdkInit(activity, null);
        }
        return logs;
    }

    @Test
    public void sdkInitFromAssetsStartsOnceAndSendsGameStart() throws Exception {
        LogServiceStub logs = start();
        assertArrayEquals(new Object[]{true, "sdk start"}, started);
        assertNull("a second init is skipped", TestHost.sdkInit(activity, null));

        JsonObject start = logs.await("game_start", 1).get(0);
        assertEquals("native0.2.1", start.get("version").getAsString());
        assertEquals("true", start.get("debug").getAsString());
        assertEquals("adjust", start.get("attr_name").getAsString());
        assertEquals("0.2.1", start.get("attr_version").getAsString());
        assertEquals("topon", start.get("ad_mediation_type").getAsString());
        assertEquals("stub-1.0", start.get("ad_mediation_version").getAsString());
        assertEquals("google", start.get("channel").getAsString());
        assertEquals("tag1", start.get("adtag").getAsString());
        assertEquals(SimpleNativeAndroidSDK.simpleStaticInfo.model, start.get("model").getAsString());
        String config = new String(Base64.decode(start.get("start_config").getAsString(), Base64.DEFAULT));
        assertTrue(config, config.contains("\"androidToponAppid\":\"a1topon\""));
    }

    @Test
    public void missingAssetAndBadJsonReportFailure() {
        final Object[] result = new Object[2];
        SimpleCallback callback = new SimpleCallback() {
            @Override
            public void callback(boolean success, String msg) {
                result[0] = success;
                result[1] = msg;
            }
        };
        SimpleNativeAndroidSDK.CONFIG_NAME = "Missing.json";
        SimpleNativeAndroidSDK.sdkInit(activity, callback);
        SimpleNativeAndroidSDK.CONFIG_NAME = "PeldaFenConfig.json";
        assertArrayEquals(new Object[]{false, "not found Missing.json"}, result);

        SimpleNativeAndroidSDK.sdkInitWithString(activity, "[1]", callback);
        assertFalse((Boolean) result[0]);
        assertTrue(((String) result[1]).startsWith("sdkInitWithString catch unknow exception"));
    }

    @Test
    public void loggedEventCarriesStaticInfoThenUid() throws Exception {
        LogServiceStub logs = start();
        assertTrue(SimpleNativeAndroidSDK.log("level_up", new HashMap<String, String>() {
            {
                put("level", "3");
            }
        }));
        JsonObject log = logs.await("level_up", 1).get(0);
        assertEquals("3", log.get("level").getAsString());
        assertEquals("android", log.get("platform").getAsString());
        assertEquals("examplegame", log.get("gameName").getAsString());
        assertEquals("com.peldafen.simplenativeandroidsdk", log.get("pn").getAsString());
        assertEquals("0.2.1", log.get("appVersion").getAsString());
        assertEquals(SimpleNativeAndroidSDK.simpleStaticInfo.sessionId, log.get("sessionId").getAsString());
        assertEquals("", log.get("uid").getAsString());

        PeldaFenUploadService.setUid("1001");
        SimpleNativeAndroidSDK.log("level_end", new HashMap<String, String>());
        assertEquals("1001", logs.await("level_end", 1).get(0).get("uid").getAsString());
    }

    @Test
    public void paySuccessWritesGmtDateAndPrice() throws Exception {
        LogServiceStub logs = start();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            SimpleNativeAndroidSDK.logPaySuccess("google", "GPA.1", "coins", new Date(0), 1.0, "$1.00", "USD");
        } finally {
            TimeZone.setDefault(zone);
        }
        List<JsonObject> pays = logs.await("pay_success", 1);
        assertEquals("1970-01-01 00:00:00", pays.get(0).get("purchaseDate").getAsString());
        assertEquals("1.0", pays.get(0).get("price").getAsString());
        assertEquals("$1.00", pays.get(0).get("priceString").getAsString());
        assertEquals("GPA.1", pays.get(0).get("transactionID").getAsString());
    }
}
