package com.peldafen.log;

import java.util.Map;

/**
 * 上传数据到服务器的接口
 */
public interface PeldaFenUploader {
    /**
     * The return value is passed straight back to callers of PeldaFenUploadService.log.
     */
    boolean log(String eventName, Map<String, String> params);
    void setUid(String uid);
}
