package com.peldafen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.peldafen.simplenativeandroidsdk.SimpleCallback;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.LogServiceStub;

/**
 * Does the host's part for the tests and the example: the stand-ins at the config's addresses,
 * the INTERNET grant, and sdkInit from the game's own thread.
 */
public class TestHost {
    public static final SimpleConfig config = readConfig();
    private static LogServiceStub logs;

    static SimpleConfig readConfig() {
        try (FileReader reader = new FileReader("src/test/assets/PeldaFenConfig.json")) {
            return new Gson().fromJson(reader, SimpleConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The log stand-in, started once per JVM at config.aliLogUrl. */
    public static synchronized LogServiceStub logs() throws IOException {
        if (logs == null) {
            logs = LogServiceStub.start(config.aliLogUrl);
        }
        return logs;
    }

    public static void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** Idles the main looper, where Adjust's listener runs, until the attribution has come (20 s at most). */
    public static void awaitAttribution() throws InterruptedException {
        for (int i = 0; i < 200 && SimpleNativeAndroidSDK.getAttrInstance().getAttributionId().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Runs sdkInit, or sdkInitWithString when json is given, on a worker thread, as a game does,
     * and returns what its callback got, or null when it was not called.
     */
    public static Object[] sdkInit(final Activity activity, final String json) throws InterruptedException {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        final SimpleCallback callback = new SimpleCallback() {
            @Override
            public void callback(boolean success, String msg) {
                result[0] = success;
                result[1] = msg;
                done.countDown();
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    SimpleNativeAndroidSDK.sdkInit(activity, callback);
                } else {
                    SimpleNativeAndroidSDK.sdkInitWithString(activity, json, callback);
                }
            }
        });
        thread.start();
        thread.join(20000);
        return done.await(0, TimeUnit.SECONDS) ? result : null;
    }
}
