package com.peldafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldafen.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.LogServiceStub;

/**
 * Runs the example game under Robolectric as its host: `mvn -B test -Dtest=ExampleRun`. The log
 * stand-in prints each record it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        LogServiceStub logs = TestHost.logs();
        TestHost.grantInternet();
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
        logs.await("pay_success", 1);
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        logs.await("native_heartbeat", 2);
    }
}
