/*
 * Checks the base helpers under Robolectric: getJo builds the device payload off the main thread,
 * getNetworkStatus tells Wi-Fi from a network without Wi-Fi and from no network, and Utils stores,
 * reads and clears string values.
 */
package com.peldafen.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    /**
     * JUnit creates a new test instance per method, so each test gets a fresh activity.
     */
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void getJoFillsTheDevicePayloadOffTheMainThread() throws Exception {
        // A fixed ANDROID_ID lets the payload's android_id be compared exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        final JSONObject[] jo = new JSONObject[1];
        // getJo runs on its own thread. join makes the value written to jo visible to the asserts
        // that follow.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                jo[0] = PeldaFenBase.getJo(activity, "adid1", "0.2.1");
            }
        });
        thread.start();
        thread.join();
        assertEquals("com.peldafen.simplenativeandroidsdk", jo[0].getString("package"));
        assertEquals("0.2.1", jo[0].getString("appVersion"));
        assertEquals("a1b2", jo[0].getString("android_id"));
        assertEquals("adid1", jo[0].getString("attrid"));
        assertEquals(PeldaFenBase.getModel(), jo[0].getString("model"));
        // With Robolectric's default connectivity and no Wi-Fi info set, the status is NO_WIFI.
        assertEquals(PeldaFenBase.NO_WIFI, jo[0].getInt("network"));
    }

    @Test
    public void networkStatusTellsWifiAndNone() {
        ShadowConnectivityManager shadow = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals(PeldaFenBase.WIFI, PeldaFenBase.getNetworkStatus(activity));
        // Removing only the Wi-Fi info leaves the active network, so the status drops to NO_WIFI.
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("no Wi-Fi hardware", PeldaFenBase.NO_WIFI, PeldaFenBase.getNetworkStatus(activity));
        // Only clearing the active network gives NO_NET_WORK.
        shadow.setActiveNetworkInfo(null);
        assertEquals(PeldaFenBase.NO_NET_WORK, PeldaFenBase.getNetworkStatus(activity));
    }

    @Test
    public void diskDataIsSavedReadAndCleared() {
        Utils.saveDiskData(activity, "game", "key", "value");
        assertEquals("value", Utils.readDiskData(activity, "game", "key"));
        Utils.clearDiskData(activity, "game", "key");
        assertNull(Utils.readDiskData(activity, "game", "key"));
        // An empty stored string reads back as null, the same as a cleared key.
        Utils.saveDiskData(activity, "game", "key", "");
        assertNull(Utils.readDiskData(activity, "game", "key"));
    }
}
