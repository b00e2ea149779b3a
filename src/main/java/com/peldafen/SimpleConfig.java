/*
 * Plain settings holder that the other code reads: gameName tags uploads and logins, the two URLs
 * pick the servers, and the TopOn fields start ads.
 */
package com.peldafen;

/**
 * The game's PeldaFenConfig.json, read by Gson.
 */
public class SimpleConfig {
    public String gameName;
    public boolean debug;
    public String androidAdjustAppkey;
    public String androidRychannel;
    public String adtag;
    public String androidToponAppid;
    public String androidToponAppkey;
    public String aliLogUrl;
    public String userPaymentUrl;
}
