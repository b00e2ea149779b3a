/*
 * Turns each logged event into one Aliyun Log Service record and posts it in the background. log
 * copies the static device info into a JSON object and adds the event name and params. It wraps
 * the record in a __logs__ array under a __topic__ of the game name and queues the bytes on a
 * single worker thread, where send POSTs them to aliLogUrl. setUid changes the shared
 * SimpleStaticInfo that every later record is built from.
 */
package com.peldafen.simplenativeandroidsdk;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldafen.SimpleConfig;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.log.PeldaFenUploader;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each event with the static info to Aliyun Log Service through its web-tracking call.
 */
public class PeldaFenAliUploader implements PeldaFenUploader {
    private static Gson gson = new Gson();
    /**
     * One worker thread keeps uploads in the order log was called, off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SimpleStaticInfo simpleStaticInfo;
    private final SimpleConfig config;

    public PeldaFenAliUploader(Activity activity, SimpleStaticInfo simpleStaticInfo, SimpleConfig config) {
        this.simpleStaticInfo = simpleStaticInfo;
        this.config = config;
    }

    @Override
    public boolean log(String eventName, Map<String, String> params) {
        // The record is reparsed on each call, so every record is a fresh object. A param whose
        // key matches a static field or "event" replaces that value, because addProperty
        // overwrites.
        JsonObject record = gson.fromJson(simpleStaticInfo.toJson(), JsonObject.class);
        record.addProperty("event", eventName);
        for (Map.Entry<String, String> e : params.entrySet()) {
            record.addProperty(e.getKey(), e.getValue());
        }
        JsonArray logs = new JsonArray();
        logs.add(record);
        JsonObject body = new JsonObject();
        body.addProperty("__topic__", config.gameName);
        body.add("__logs__", logs);
        // The bytes are fixed here on the caller's thread, so a later setUid does not change an
        // event that is already queued.
        final byte[] data = body.toString().getBytes();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(data);
            }
        });
        // Returns true once the event is queued. A failed upload is only logged by send and never
        // reported back.
        return true;
    }

    @Override
    public void setUid(String uid) {
        simpleStaticInfo.uid = uid;
    }

    private void send(byte[] data) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.aliLogUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body goes out uncompressed, so the raw-size header equals the byte count written
            // below.
            conn.setRequestProperty("x-log-apiversion", "0.6.0");
            conn.setRequestProperty("x-log-bodyrawsize", Integer.toString(data.length));
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            // A non-200 status is only logged. The event is not retried or kept.
            if (code != 200) {
                Log.d(SimpleNativeAndroidSDK.LOG_TAG, "upload log fail with " + code);
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.d(SimpleNativeAndroidSDK.LOG_TAG, "upload log catch exception", e);
        }
    }
}
