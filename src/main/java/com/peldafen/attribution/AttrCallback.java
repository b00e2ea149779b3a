package com.peldafen.attribution;

/**
 * Receives the attribution that the attribution SDK reports, or the one saved from the last start.
 */
public interface AttrCallback {
    void callback(SimpleAttributionInfo info);
}
