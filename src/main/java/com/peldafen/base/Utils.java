/*
 * Small helpers around private SharedPreferences: a string is saved, read or removed by
 * preferences file name and key, and each action is logged under the "peldafen" tag.
 */
package com.peldafen.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Utils {
    /**
     * True only for a string that is both non-null and non-empty.
     */
    public static boolean notNull(String value) {
        if (value != null && value.length() > 0) {
            return true;
        }
        return false;
    }


    /**
     * apply() writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
     * once, so an immediate readDiskData already sees the value.
     */
    public static void saveDiskData(Activity activity, String localName, String key, String data) {
        SharedPreferences sharedRef = activity.getSharedPreferences(localName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedRef.edit();
        editor.putString(key, data);
        editor.apply();
        Log.i("peldafen", "save data to " + localName + " " + key);
    }

    /**
     * A stored "" and a missing key both return null. A non-empty value is also written to the
     * log.
     */
    public static String readDiskData(Activity activity, String localName, String key) {
        SharedPreferences sharedRef = activity.getSharedPreferences(localName, Context.MODE_PRIVATE);
        String result = sharedRef.getString(key, "");
        if (Utils.notNull(result)) {
            Log.i("peldafen", "read data from local " + localName + " " + key + " " + result);
            return result;
        }
        return null;
    }

    public static void clearDiskData(Activity activity, String localName, String key) {
        SharedPreferences sharedRef = activity.getSharedPreferences(localName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedRef.edit();
        editor.remove(key);
        editor.apply();
        Log.i("peldafen", "clear data to " + localName + " " + key);
    }

    /**
     * Version string of the base library; the SDK reports it in its init log and in the game_start
     * event.
     */
    public static String getBaseVersion() {
        return "0.2.1";
    }
}
