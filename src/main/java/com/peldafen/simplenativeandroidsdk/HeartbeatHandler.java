/*
 * Sends a native_heartbeat event on the main looper at growing intervals of 10, 20 and 30 seconds,
 * then every 60 seconds, with the total of the intervals so far as passTime. One static instance
 * exists. onReStartHeartBeat arms the next beat, and onStopHeartBeat cancels it and keeps only the
 * unspent part of the current interval, so a pause does not restart the countdown.
 */
package com.peldafen.simplenativeandroidsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.peldafen.log.PeldaFenUploadService;

import java.util.HashMap;

public class HeartbeatHandler extends Handler {

    private static final int MESSAGE_ON_LINE = 19;
    /**
     * Created when the class loads, bound to the main looper, so handleMessage runs on the UI
     * thread.
     */
    private static HeartbeatHandler sHeartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());

    /**
     * 心跳间隔（秒），最后一个间隔会一直重复
     */
    private final int[] heartInterval = {10, 20, 30, 60};
    int curPos = 0;
    int maxPos = heartInterval.length - 1;

    /**
     * Delay for the next beat in milliseconds; after a stop it holds what is left, so stopping 4 s
     * into a 10 s interval leaves 6000 ms for the restart.
     */
    private long nextHeartIntervalMillis = heartInterval[0] * 1000;
    /**
     * 当前心跳周期开始的时间
     */
    private long nextHeartCycleBeginTime = 0;
    /**
     * Running total of the intervals that have fired, in seconds: 10, 30, 60, 120, 180 and so on.
     * Paused time is not counted because the pending beat waits during the pause.
     */
    private long duration = 0;
    HeartbeatHandler(Looper looper) {
        super(looper);
    }

    public static HeartbeatHandler getInstance() {
        return sHeartbeatHandler;
    }

    public void onStopHeartBeat() {
        this.removeMessages(MESSAGE_ON_LINE);
        long usedMillis = System.currentTimeMillis() - nextHeartCycleBeginTime;
        nextHeartIntervalMillis = nextHeartIntervalMillis - usedMillis;
        Log.d(SimpleNativeAndroidSDK.LOG_TAG, "onStopHeartBeat usedMillis: " + usedMillis +
                " nextHeartIntervalMillis: " + nextHeartIntervalMillis);
    }

    public void onReStartHeartBeat() {
        // The game's onResume right after init finds the heartbeat running already.
        if (this.hasMessages(MESSAGE_ON_LINE)) {
            return;
        }
        nextHeartCycleBeginTime = System.currentTimeMillis();
        this.sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextHeartIntervalMillis);
        Log.d(SimpleNativeAndroidSDK.LOG_TAG, "onReStartHeartBeat onReStartHeartBeat--" +
                "nextHeartIntervalMillis: " + nextHeartIntervalMillis);

    }

    @Override
    public void handleMessage(Message msg) {
        // Adds the interval that just ended, read at curPos before curPos moves on.
        duration += heartInterval[this.curPos];
        Log.d(SimpleNativeAndroidSDK.LOG_TAG, "duration: " + duration + " curPos: " + curPos);
        PeldaFenUploadService.log("native_heartbeat",new HashMap<String, String>(){
            {
                put("passTime", Long.toString(duration));
            }
        });
        // Restarts the cycle clock and advances to the next interval, staying on the last one once
        // maxPos is reached.
        nextHeartCycleBeginTime = System.currentTimeMillis();
        if (curPos < maxPos) {
            curPos += 1;
        }
        nextHeartIntervalMillis = heartInterval[curPos] * 1000;
        this.sendEmptyMessageDelayed(MESSAGE_ON_LINE, nextHeartIntervalMillis);
        super.handleMessage(msg);

    }
}
