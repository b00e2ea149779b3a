/*
 * Reports an outcome as a success flag plus a message. In the tests, sdkInit answers (true, "sdk
 * start").
 */
package com.peldafen.simplenativeandroidsdk;

public interface SimpleCallback {
    void callback(boolean success, String msg);
}
