/*
 * Takes a one-time snapshot of device, app and session facts in the constructor, with values from
 * the PeldaFenBase getters and the network code turned into a label. toJson serializes the object
 * with Gson, so the public field names become the JSON keys.
 */
package com.peldafen.base;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Random;

public class SimpleStaticInfo {
    public String platform = "android";
    public String idfa = "";
    public String uid = "";
    public String gameName;
    public String appVersion;
    public String network = "";
    public String sessionId;
    public String band;
    public String model;
    public String pn;

    public String deviceid;
    public String android_id;
    public String deviceName;
    public String systemVersion;
    public String idfv;

    public SimpleStaticInfo(Context context, String gameName) {
        this.gameName = gameName;
        pn = context.getApplicationContext().getPackageName();
        appVersion = PeldaFenBase.getAppVersion(context, pn);
        deviceid = PeldaFenBase.getAndroidId(context);
        idfa = PeldaFenBase.getGaid(context);

        // The session id is deviceid + "_" + epoch seconds + "_" + a random number from 0 to 99.
        long time = System.currentTimeMillis() / 1000;
        String tid = Long.toString(time);
        Random r = new Random();
        int suffix = r.nextInt(100);
        sessionId = deviceid + "_" + tid + "_" +  suffix;
        idfv = "";
        android_id = deviceid;

        band = PeldaFenBase.getBand();
        model = PeldaFenBase.getModel();
        deviceName = "";
        systemVersion = PeldaFenBase.getAndroidVersion();
        int ns = PeldaFenBase.getNetworkStatus(context);

        // Any non-Wi-Fi connection is labelled "4g"; a code not matched here leaves network at its
        // "" default.
        if (ns == PeldaFenBase.NO_NET_WORK) {
            network = "none";
        }
        if (ns == PeldaFenBase.WIFI) {
            network = "wifi";
        }
        if (ns == PeldaFenBase.NO_WIFI) {
            network = "4g";
        }

    }

    /**
     * A new Gson is built on each call, and by default Gson leaves null fields out of the output,
     * so an unset gameName yields no key.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
