package com.peldafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldafen.TestHost;
import com.peldafen.base.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.AdjustServerStub;
import stubs.LogServiceStub;

/**
 * Runs the example game under Robolectric as its host: `mvn -B test -Dtest=ExampleRun`. The
 * stand-ins print what they get.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        LogServiceStub logs = TestHost.logs();
        AdjustServerStub.start();
        TestHost.grantInternet();
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
        logs.await("pay_success", 1);
        TestHost.awaitAttribution();
        System.out.println("attribution: " + Utils.readDiskData(game.get(), "peldafen_adjust", "ADJUST"));
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        logs.await("native_heartbeat", 2);
    }
}
