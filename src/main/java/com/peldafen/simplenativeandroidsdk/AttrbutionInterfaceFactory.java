/*
 * Chooses the attribution back end by the same reflective search. Each listed class is tried in
 * the priority order of the array, the first one that loads and instantiates is returned, and
 * failures move on to the next name. If none works, the method logs an error and returns null.
 */
package com.peldafen.simplenativeandroidsdk;

import android.util.Log;

import com.peldafen.attribution.AttributionInterface;

public class AttrbutionInterfaceFactory {
    // 归因的优先级从左到右递减
    static String[] classNames = {"com.peldafen.simplenativeappsflyer.SimpleNativeAppsflyer", "com.peldafen.simplenativeadjust.SimpleNativeAdjust"};

    public static AttributionInterface newInstance() {
        for (String c : classNames) {
            try {
                final Class<?> clazz = Class.forName(c);
                Object o = clazz.newInstance();
                Log.d(SimpleNativeAndroidSDK.LOG_TAG, "AttrbutionInterfaceFactory found class with:" + c);
                return (AttributionInterface) o;
            } catch (ClassNotFoundException e) {

            } catch (IllegalAccessException e) {

            } catch (InstantiationException e) {

            }

        }
        Log.e(SimpleNativeAndroidSDK.LOG_TAG, "AttrbutionInterfaceFactory not find anything ");
        return null;
    }


}
