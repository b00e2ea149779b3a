/*
 * Gathers device and app facts for reporting: package name, app version, advertising ID, Android
 * ID, manufacturer, model, OS version and a network class. getJo puts them into a JSONObject
 * together with the caller's attribution id and version, and SimpleStaticInfo also calls the same
 * static getters directly. Each getter reads the Android framework or Google Play services when
 * called, and the class keeps no state between calls.
 */
package com.peldafen.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class PeldaFenBase {
    /**
     * Return codes of getNetworkStatus, which SimpleStaticInfo maps to "none", "wifi" and "4g".
     */
    public static final int NO_NET_WORK = 0;
    public static final int WIFI = 1;
    public static final int NO_WIFI = 2;

    /**
     * If an exception is thrown part-way, the keys put before it stay and the partial object is
     * returned instead of throwing. deviceId and android_id hold the same Android ID, and idfv and
     * deviceName are set to empty strings.
     */
    static public JSONObject getJo(Activity a, String attrid, String version) {
        JSONObject o = new JSONObject();
        try {
            String pn = a.getApplicationContext().getPackageName();
            o.put("package", pn);
            o.put("appVersion", getAppVersion(a, pn));

            String gaid = getGaid(a);
            String deviceid = getAndroidId(a);
            o.put("deviceId", deviceid);
            o.put("idfa", gaid);

            o.put("android_id", deviceid);
            o.put("idfv", "");
            o.put("attrid", attrid);
            o.put("attr_version", version);

            o.put("band", getBand());
            o.put("model", getModel());
            o.put("deviceName", "");
            o.put("systemVersion", getAndroidVersion());
            o.put("network", getNetworkStatus(a));
        } catch (Exception e) {

        }
        return o;
    }

    /**
     * Returns the installed versionName of the package, or "unknow" when the package manager has
     * no entry for that name.
     */
    static String getAppVersion(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        String appVersion = "unknow";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Play-services and I/O failures are printed and leave adInfo null. The null then raises
     * NullPointerException at getId, which is caught, so in those cases the method returns "".
     */
    static String getGaid(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = "";
        try {
            result = adInfo.getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the caller's content resolver; the same value also
     * becomes the prefix of SimpleStaticInfo's session id.
     */
    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Upper-cases only the first character: "google" gives "Google" and "iPhone" gives "IPhone". A
     * string that already starts upper-case is returned unchanged, and null or empty gives "".
     */
    static public String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the consumer friendly device name
     */
    static public String getModel() {
        // Keeps the maker from appearing twice: MANUFACTURER "Google" with MODEL "Pixel 7" gives
        // "Google Pixel 7", but MODEL "google pixel" already starts with the maker (compared
        // case-insensitively) and gives "Google pixel".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * The brand is the capitalized manufacturer, so "google" becomes "Google".
     */
    static public String getBand() {
        String manufacturer = Build.MANUFACTURER;
        return capitalize(manufacturer);
    }


    /**
     * API level comes first, then the release name, separated by a space: SDK_INT 33 with RELEASE
     * "13" gives "33 13".
     */
    static public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " " + release;
    }

    static public int getNetworkStatus(Context context) {
        // getActiveNetworkInfo returns null when no network is active, and that case falls through
        // to NO_NET_WORK.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any active network counts. The result is WIFI when Wi-Fi is connected or connecting,
        // otherwise NO_WIFI, also on a device without Wi-Fi.
        if (info != null && info.isAvailable()) {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                return WIFI;
            } else {
                return NO_WIFI;
            }
        } else {
            return NO_NET_WORK;
        }
    }

}
