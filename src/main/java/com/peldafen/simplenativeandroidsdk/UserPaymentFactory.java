/*
 * Builds the payment implementation by reflection, so this code holds no compile-time reference to
 * it. Each listed class name is tried in order.
 */
package com.peldafen.simplenativeandroidsdk;

import android.util.Log;

import com.peldafen.userpayment.UserPaymentInterface;

public class UserPaymentFactory {
    /**
     * Names are tried in array order, and the first one that loads and instantiates is used.
     */
    static String[] classNames = {"com.peldafen.simplenativeuserpayment.SimpleNativeUserPayment"};

    /**
     * Returns the first class that loads, or null when none can be created.
     */
    public static UserPaymentInterface newInstance() {
        for (String c : classNames) {
            try {
                final Class<?> clazz = Class.forName(c);
                // newInstance needs an accessible no-arg constructor. A missing class or a failed
                // construction falls through to the next name. A class that loads but is not a
                // UserPaymentInterface throws ClassCastException out of this method.
                Object o = clazz.newInstance();
                Log.d(SimpleNativeAndroidSDK.LOG_TAG, "UserPaymentFactory found class with:" + c);
                return (UserPaymentInterface) o;
            } catch (ClassNotFoundException e) {

            } catch (IllegalAccessException e) {

            } catch (InstantiationException e) {

            }

        }
        Log.e(SimpleNativeAndroidSDK.LOG_TAG, "UserPaymentFactory not find anything ");
        return null;
    }
}
