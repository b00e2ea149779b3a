/*
 * Shared helpers for the Robolectric tests. They lazily start one log stub and one game server
 * stub at the URLs in the test config, collect SDK answers, pump the main looper until answers
 * arrive, and run SDK init on a separate thread. config is loaded by logs(), so any caller that
 * needs its URLs must call logs() or gameServer() first. The stubs and config are static and
 * shared by every test that uses them.
 */
package com.peldafen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.peldafen.simplenativeandroidsdk.SimpleCallback;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.State;

import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.GameServerStub;
import stubs.LogServiceStub;

/** The host's part for the tests and the example. */
public class TestHost {
    public static SimpleConfig config;
    private static LogServiceStub logs;
    private static GameServerStub gameServer;

    /**
     * Collects each success result or failure State in arrival order, so a test reads either one
     * from the same list.
     */
    public static class Answer<T> extends ArrayList<Object> implements SDKCallback<T> {
        public void success(T result) {
            add(result);
        }

        public void fail(State state) {
            add(state);
        }

        public Object await() throws InterruptedException {
            // Gives up after about 20 seconds. If nothing arrived, get(0) then throws
            // IndexOutOfBoundsException.
            TestHost.await(this, 1);
            return get(0);
        }
    }

    public static LogServiceStub logs() throws IOException {
        if (logs == null) {
            // The path is relative to the working directory, which is the module root when Gradle
            // runs the tests.
            config = new Gson().fromJson(new FileReader("src/test/assets/PeldaFenConfig.json"), SimpleConfig.class);
            logs = LogServiceStub.start(config.aliLogUrl);
        }
        return logs;
    }

    public static GameServerStub gameServer() throws IOException {
        if (gameServer == null) {
            // logs() loads config first, since the game server URL comes from it.
            logs();
            gameServer = GameServerStub.start(config.userPaymentUrl);
        }
        return gameServer;
    }

    /**
     * Grants INTERNET on the shadow application, so permission checks in the SDK see it as
     * granted.
     */
    public static void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** Idles the main looper, where answers arrive, until the list holds size items. */
    public static void await(List<?> list, int size) throws InterruptedException {
        // Each round idles the looper, running answers posted from worker threads, then sleeps 100
        // ms. 200 rounds waits about 20 seconds at most.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** sdkInit, or sdkInitWithString for a json, from the game's own thread: what the callback got. */
    public static List<Object> sdkInit(final Activity activity, final String json) throws Exception {
        logs();
        final List<Object> result = new ArrayList<>();
        final SimpleCallback callback = new SimpleCallback() {
            @Override
            public void callback(boolean success, String msg) {
                result.add(success);
                result.add(msg);
            }
        };
        // A separate thread stands in for the game's own thread, off the main looper.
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
        // join returns once the init call returns. result holds only what the callback had added
        // by then.
        thread.join();
        return result;
    }
}
