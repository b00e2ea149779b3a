/*
 * Chooses the ad mediation adapter by reflection: the first class in classNames that loads and can
 * be created through its no-argument constructor is returned, so the array order sets the
 * priority. Load and instantiation failures are swallowed and the next name is tried, and null is
 * returned when no name works.
 */
package com.peldafen.simplenativeandroidsdk;

import android.util.Log;

import com.peldafen.simplenativead.AdapterInterface;

public class AdapterInterfaceFactory {
    static String[] classNames = {"com.peldafen.simplenativetopon.ToponAdapter", "com.peldafen.simplenativemax.MaxAdapter"};

    public static AdapterInterface newInstance() {
        for (String c : classNames) {
            try {
                final Class<?> clazz = Class.forName(c);
                Object o = clazz.newInstance();
                Log.d(SimpleNativeAndroidSDK.LOG_TAG, "AdapterInterfaceFactory found class with:" + c);
                return (AdapterInterface) o;
            } catch (ClassNotFoundException e) {

            } catch (IllegalAccessException e) {

            } catch (InstantiationException e) {

            }

        }
        Log.e(SimpleNativeAndroidSDK.LOG_TAG, "AdapterInterfaceFactory not find anything ");
        return null;
    }
}
