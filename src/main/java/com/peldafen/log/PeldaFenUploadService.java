/*
 * Static front for the one PeldaFenUploader registered through setUploader. Until one is set, log
 * returns false and setUid does nothing, and a later setUploader replaces the earlier uploader.
 */
package com.peldafen.log;

import java.util.Map;

/**
 * 上报服务，外层调用的时候使用。
 */
public class PeldaFenUploadService {
    static PeldaFenUploader instance;
    static public void setUploader(PeldaFenUploader uploader) {
        instance = uploader;
    }

    static public boolean log(String eventName, Map<String, String> params) {
        if (instance != null) {
            return instance.log(eventName, params);
        }
        return false;
    }

    static public void setUid(String uid) {
        if (instance != null) {
            instance.setUid(uid);
        }
    }

}
