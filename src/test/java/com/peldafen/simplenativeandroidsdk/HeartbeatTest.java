/*
 * Drives the heartbeat on Robolectric's paused main looper, recording each heartbeat's passTime
 * through a replacement uploader. It checks three things: onPause and onResume before init do
 * nothing; init still succeeds without an attribution plug-in; and beats come at 10 s and 30 s,
 * with passTime counting only unpaused time.
 */
package com.peldafen.simplenativeandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peldafen.TestHost;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.log.PeldaFenUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.*;

/** Instrumented, HeartbeatHandler reads the main looper's clock from System.currentTimeMillis. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.peldafen.simplenativeandroidsdk.HeartbeatHandler")
public class HeartbeatTest {
    @Test
    public void heartbeatRunsFromInitAndKeepsTheRestOfAPausedCycle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Before init nothing is forwarded: a pause here would leave a negative next interval.
        SimpleNativeAndroidSDK.onPause(activity);
        SimpleNativeAndroidSDK.onResume(activity);
        // Without an attribution plug-in the start still succeeds, once.
        SimpleNativeAndroidSDK.attributionInterface = null;
        assertEquals(Arrays.asList(true, "sdk start"), TestHost.sdkInit(activity, null));
        final List<String> passTimes = new ArrayList<>();
        PeldaFenUploadService.setUploader(new PeldaFenUploader() {
            @Override
            public boolean log(String eventName, Map<String, String> params) {
                passTimes.add(params.get("passTime"));
                return true;
            }

            @Override
            public void setUid(String uid) {
            }
        });

        // 9.9 s is just short of the first 10 s beat, so nothing has been logged yet.
        main.idleFor(Duration.ofMillis(9900));
        assertEquals(0, passTimes.size());
        main.idleFor(Duration.ofMillis(100));
        // The game's own onResume after init starts no second heartbeat.
        SimpleNativeAndroidSDK.onResume(activity);
        main.idleFor(Duration.ofSeconds(20));
        assertEquals(Arrays.asList("10", "30"), passTimes);

        // The clock is now at 40 s, which is 10 s into the 30 s wait for the next beat, so 20 s of
        // it is left when the pause comes.
        main.idleFor(Duration.ofSeconds(10));
        SimpleNativeAndroidSDK.onPause(activity);
        main.idleFor(Duration.ofSeconds(60));
        SimpleNativeAndroidSDK.onResume(activity);
        // The 60 paused seconds are not counted, so 19.9 s after resume is still short of the
        // remaining 20 s.
        main.idleFor(Duration.ofMillis(19900));
        assertEquals(Arrays.asList("10", "30"), passTimes);
        main.idleFor(Duration.ofMillis(100));
        // 60 is active time (10 + 20 + 10 + 20 s), although the looper clock has moved 120 s.
        assertEquals(Arrays.asList("10", "30", "60"), passTimes);
    }
}
