package com.peldafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.peldafen.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.AdjustServerStub;
import stubs.LogServiceStub;

/**
 * Runs the example game under Robolectric as its host: `mvn -B test -Dtest=ExampleRun`. It prints
 * what the game got, and the log stand-in each record.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        LogServiceStub logs = TestHost.logs();
        AdjustServerStub.start();
        TestHost.gameServer();
        TestHost.grantInternet();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device01");
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
        // start, attribution, auto login, shop items
        TestHost.await(game.get().answers, 4);
        System.out.println("the game got: " + new Gson().toJson(game.get().answers));
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        logs.await("native_heartbeat", 2);
    }
}
