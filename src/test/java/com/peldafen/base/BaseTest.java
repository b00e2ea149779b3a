package com.peldafen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void getJoFillsTheDevicePayload() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        final JSONObject[] jo = new JSONObject[1];
        // Play services refuses the advertising id on the main thread.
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
        assertEquals("adid1", jo[0].getString("attrid"));
        assertEquals("a1b2", jo[0].getString("deviceId"));
        assertEquals("a1b2", jo[0].getString("android_id"));
        assertEquals(Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE, jo[0].getString("systemVersion"));
        assertEquals(PeldaFenBase.NO_WIFI, jo[0].getInt("network"));
    }

    @Test
    public void networkStatusTellsNoneWifiAndOther() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadow.setActiveNetworkInfo(wifi);
        assertEquals(PeldaFenBase.WIFI, PeldaFenBase.getNetworkStatus(activity));
        shadow.setActiveNetworkInfo(null);
        assertEquals(PeldaFenBase.NO_NET_WORK, PeldaFenBase.getNetworkStatus(activity));
    }

    @Test
    public void diskDataIsSavedReadAndCleared() {
        Utils.saveDiskData(activity, "game", "key", "value");
        assertEquals("value", Utils.readDiskData(activity, "game", "key"));
        Utils.clearDiskData(activity, "game", "key");
        assertNull(Utils.readDiskData(activity, "game", "key"));
        Utils.saveDiskData(activity, "game", "key", "");
        assertNull(Utils.readDiskData(activity, "game", "key"));
    }
}
