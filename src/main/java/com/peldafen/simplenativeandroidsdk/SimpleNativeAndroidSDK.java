/*
 * Entry point the game calls. sdkInit reads a JSON config from assets (sdkInitWithString takes one
 * directly), parses it with Gson and starts the attribution, upload, payment and ad components in
 * that order, then logs game_start and starts the heartbeat. The three plugin implementations are
 * looked up by reflection when the class loads, and each may be null, so every use checks for
 * null. Static state tracks init progress, and onResume/onPause reach the plugins and heartbeat
 * only after the ad adapter reports that init is finished.
 */
package com.peldafen.simplenativeandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.peldafen.SimpleConfig;
import com.peldafen.attribution.AttributionInterface;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.base.Utils;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.simplenativead.AdapterInitCallback;
import com.peldafen.simplenativead.AdapterInterface;
import com.peldafen.userpayment.UserPaymentInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SimpleNativeAndroidSDK {
    public static String LOG_TAG = "SimpleNative";
    public static String CONFIG_NAME = "PeldaFenConfig.json";

    private static Gson gson = new Gson();
    public static SimpleStaticInfo simpleStaticInfo = null;

    /**
     * These are resolved by static initializers on first use of this class, before any init call;
     * null means no candidate class could be created.
     */
    static AdapterInterface adapterInterface = AdapterInterfaceFactory.newInstance();
    static UserPaymentInterface userPaymentInterface = UserPaymentFactory.newInstance();
    static AttributionInterface attributionInterface = AttrbutionInterfaceFactory.newInstance();

    static String ad_mediation_type = "";
    static String ad_mediation_version = "";

    /**
     * NOT_INIT until initWithConfig starts, INITING while the plugins start, and HAS_INIT once the
     * ad adapter calls initFinish.
     */
    static private int NOT_INIT = 0;
    static private int INITING = 1;
    static private int HAS_INIT = 2;

    /**
     * volatile makes the write done in the adapter's initFinish callback visible to any thread
     * that later calls onResume, onPause or init.
     */
    private static volatile int initStatus = NOT_INIT;
    private static Activity activity;

    /**
     * 用于日志收集
     *
     * @param eventName
     * @param params
     */
    static public boolean log(String eventName, Map<String, String> params) {
        // Returns false until init has registered the uploader.
        return PeldaFenUploadService.log(eventName, params);
    }

    /**
     * 读取assets中的配置文件并初始化sdk
     *
     * @param activity
     * @param callback
     */
    static public void sdkInit(Activity activity, SimpleCallback callback) {
        // The callback gets false with a message when the asset cannot be read; otherwise the
        // parse and init steps report through the same callback.
        String content = tryReadAssetsFile(activity, CONFIG_NAME);
        if (content != null) {
            sdkInitWithString(activity, content, callback);
        } else {
            callback.callback(false, "not found " + CONFIG_NAME);
        }
    }


    /**
     * 广告SDK的接口
     *
     * @return AdapterInterface
     */
    static public AdapterInterface getAdInstance() {
        return adapterInterface;
    }

    /**
     * 归因SDK的接口
     *
     * @return AttributionInterface
     */
    static public AttributionInterface getAttrInstance() {
        return attributionInterface;
    }

    /**
     * 支付的接口
     *
     * @return UserPaymentInterface
     */
    static public UserPaymentInterface getUserPaymentInterface() {
        return userPaymentInterface;
    }


    /**
     * Lines are joined without their line breaks, which JSON tolerates. Any IOException, including
     * a missing asset, returns null, and the reader is closed whenever one was opened.
     */
    static private String tryReadAssetsFile(Context activity, String filename) {
        BufferedReader bufReader = null;
        try {
            InputStream input = activity.getAssets().open(filename);
            bufReader = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {

        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    static public void sdkInitWithString(final Activity activity, String jsonConfig, final SimpleCallback callback) {
        try {
            // Malformed JSON makes Gson throw, and the catch turns that into callback(false, ...).
            // An empty string parses to a null config, whose first use throws inside
            // initWithConfig and is reported by that method's own catch.
            SimpleConfig sc = gson.fromJson(jsonConfig, SimpleConfig.class);
            initWithConfig(activity, sc, callback);
        } catch (Exception e) {
            Log.d(LOG_TAG, "sdkInitWithString catch unknow exception", e);
            callback.callback(false, "sdkInitWithString catch unknow exception " + e.getMessage());
        }
    }

    static private void initWithConfig(final Activity activity, final SimpleConfig config, final SimpleCallback callback) {
        try {
            // Repeated calls return without invoking the callback, both while a start is in
            // progress and after one has finished.
            if (initStatus == INITING) {
                Log.d(LOG_TAG, "the sdk is initing and skip");
                return;
            }
            if (initStatus == HAS_INIT) {
                Log.d(LOG_TAG, "the sdk has init and skip");
                return;
            }

            // Read before anything else so the debug line and game_start both carry the values;
            // without an adapter they stay "".
            if (adapterInterface != null) {
                ad_mediation_type = adapterInterface.getMediationType();
                ad_mediation_version = adapterInterface.getMediationVersion();
            }
            initStatus = INITING;
            SimpleNativeAndroidSDK.activity = activity;

            if (attributionInterface != null) {
                attributionInterface.init(activity, config);
            }


            // The snapshot is built once here and given to both the uploader and the payment
            // plugin.
            simpleStaticInfo = new SimpleStaticInfo(activity, config.gameName);
            // From here on PeldaFenUploadService.log reaches a real uploader; events logged before
            // this point returned false.
            PeldaFenUploadService.setUploader(new PeldaFenAliUploader(activity, simpleStaticInfo, config));
            // Before the ad adapter: its initFinish lets onResume/onPause through to the payment plugin.
            if (userPaymentInterface != null) {
                userPaymentInterface.init(activity, simpleStaticInfo, config);
            }
            Log.d(LOG_TAG, "ready to init the adapterInterface");
            if (adapterInterface != null) {
                // callback(true) is sent only from the adapter's initFinish, which is also the
                // only place initStatus becomes HAS_INIT.
                adapterInterface.init(activity, config, new AdapterInitCallback() {
                    @Override
                    public void initFinish() {
                        initStatus = HAS_INIT;
                        callback.callback(true, "sdk start");
                    }
                });
            }

            Log.d(LOG_TAG, "sdk init with Config:" + gson.toJson(config)
                    + " version:" + "0.2.1"
                    + " base:" + Utils.getBaseVersion()
                    + " mediation:" + ad_mediation_type + "-" + ad_mediation_version
                    + " hasPayment:" + (userPaymentInterface != null));
            // game_start is logged as soon as adapterInterface.init returns, without waiting for
            // initFinish. start_config is the parsed config turned back into JSON and
            // Base64-encoded with Base64.DEFAULT, which inserts line breaks into long output.
            PeldaFenUploadService.log("game_start", new HashMap<String, String>() {
                {
                    put("model", simpleStaticInfo.model);
                    put("band", simpleStaticInfo.band);
                    put("version", "native0.2.1");
                    put("debug", Boolean.toString(config.debug));
                    put("attr_name", attributionInterface != null ? attributionInterface.getAttributionType() : "");
                    put("attr_version", attributionInterface != null ? attributionInterface.getAttributionVersion() : "");
                    put("base_version", Utils.getBaseVersion());
                    put("ad_mediation_type", ad_mediation_type);
                    put("ad_mediation_version", ad_mediation_version);
                    put("channel", config.androidRychannel);
                    put("adtag", config.adtag);
                    put("start_config", Base64.encodeToString(gson.toJson(config).getBytes(), Base64.DEFAULT));
                }
            });
            // The heartbeat is started here because onResume does nothing until HAS_INIT.
            HeartbeatHandler.getInstance().onReStartHeartBeat();


        } catch (Exception e) {
            // An exception at any step of the sequence is logged and reported as callback(false,
            // ...).
            Log.d(LOG_TAG, "catch unknow exception", e);
            callback.callback(false, "sdk start with error " + e.getMessage());
        }
    }

    /**
     * Does nothing until init has finished. It then forwards to the ad, attribution and payment
     * plugins in that order and re-arms the heartbeat, which continues from its remaining delay.
     */
    public static void onResume(Context activity) {
        if (initStatus == HAS_INIT) {
            if (adapterInterface != null) {
                adapterInterface.onResume(activity);
            }
            if (attributionInterface != null) {
                attributionInterface.onResume(activity);
            }
            if (userPaymentInterface != null) {
                userPaymentInterface.onResume(activity);
            }
            HeartbeatHandler.getInstance().onReStartHeartBeat();
        }
    }

    /**
     * Mirrors onResume; stopping the heartbeat saves the unspent part of the current interval.
     */
    public static void onPause(Context activity) {
        if (initStatus == HAS_INIT) {
            if (adapterInterface != null) {
                adapterInterface.onPause(activity);
            }
            if (attributionInterface != null) {
                attributionInterface.onPause(activity);
            }
            if (userPaymentInterface != null) {
                userPaymentInterface.onPause(activity);
            }
            HeartbeatHandler.getInstance().onStopHeartBeat();
        }

    }

    /**
     * 上报iap支付成功的事件，购买时间按GMT格式化
     *
     * @param store
     * @param transactionID
     * @param productID
     * @param purchaseDate
     * @param price
     * @param priceString
     * @param currency
     */
    static public void logPaySuccess(final String store, final String transactionID, final String productID, final Date purchaseDate, final double price, final String priceString, final String currency) {
        // A new formatter is built on each call and set to GMT, so purchaseDate is written in UTC
        // whatever the device zone, and a null date throws NullPointerException. price goes
        // through Double.toString, so 0.99 gives "0.99" and 5.0 gives "5.0".
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        log("pay_success", new HashMap<String, String>() {
            {
                put("store", store);
                put("transactionID", transactionID);
                put("productID", productID);
                put("purchaseDate", sdf.format(purchaseDate));
                put("currency", currency);
                put("priceString", priceString);
                put("price", Double.toString(price));
            }
        });
    }
}
