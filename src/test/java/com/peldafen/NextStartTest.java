/*
 * Simulates a second launch. The @Before step seeds the saved attribution and login, registers an
 * attribution callback and logs an event before init. It then starts the stub servers and
 * initializes the SDK from a JSON string. The static started field lets that setup run once, so
 * every test checks the same started state. The tests confirm that the early event was refused,
 * that the saved attribution was replayed while the live id stays empty, and that the saved login
 * answers autoLogin immediately while the server rejects its old token.
 */
package com.peldafen;

import static org.junit.Assert.*;

import android.app.Activity;

import com.peldafen.attribution.AttrCallback;
import com.peldafen.attribution.SimpleAttributionInfo;
import com.peldafen.base.Utils;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.userpayment.AutoLoginResult;
import com.peldafen.userpayment.CheckLoginResult;
import com.peldafen.userpayment.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** A later start, from a JSON string, with what the one before saved. Adjust has no INTERNET. */
@RunWith(RobolectricTestRunner.class)
public class NextStartTest {
    private static List<Object> started;
    private static boolean loggedBeforeInit;
    private static final List<SimpleAttributionInfo> got = new ArrayList<>();

    @Before
    public void start() throws Exception {
        if (started == null) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Utils.saveDiskData(activity, "peldafen_adjust", "ADJUST", "{\"network\":\"Saved\",\"adid\":\"saved01\"}");
            // Stored under peldafen_userpayment/LOGIN, the pair SimpleNativeUserPayment.init
            // reads, as if an earlier run had saved it.
            Utils.saveDiskData(activity, "peldafen_userpayment", "LOGIN", "{\"gameAccountId\":7,\"sessionToken\":\"old\"}");
            SimpleNativeAndroidSDK.getAttrInstance().setAttrCallback(new AttrCallback() {
                @Override
                public void callback(SimpleAttributionInfo info) {
                    got.add(info);
                }
            });
            // Logged before init, so log is expected to return false.
            loggedBeforeInit = SimpleNativeAndroidSDK.log("too_early", new HashMap<String, String>());
            // gameServer must run first: it loads TestHost.config, whose URLs are copied into the
            // JSON below.
            TestHost.gameServer();
            started = TestHost.sdkInit(activity, "{\"gameName\":\"stringgame\",\"aliLogUrl\":\"" + TestHost.config.aliLogUrl
                    + "\",\"userPaymentUrl\":\"" + TestHost.config.userPaymentUrl + "\"}");
        }
    }

    @Test
    public void initFromStringStartsAndEarlierEventsAreDropped() throws Exception {
        assertFalse(loggedBeforeInit);
        assertEquals(Arrays.asList(true, "sdk start"), started);
        assertEquals("stringgame", TestHost.logs().await("game_start", 1).get(0).get("gameName").getAsString());
    }

    @Test
    public void savedAttributionIsReplayedAtOnce() {
        assertEquals("saved01", got.get(0).adid);
        // The replay reaches only the callback; getAttributionId still reports no id of its own.
        assertEquals("", SimpleNativeAndroidSDK.getAttrInstance().getAttributionId());
    }

    @Test
    public void savedLoginAnswersAutoLoginAtOnceButItsSessionIsStale() throws Exception {
        TestHost.Answer<AutoLoginResult> auto = new TestHost.Answer<>();
        SimpleNativeAndroidSDK.getUserPaymentInterface().autoLoginAsync(false, auto);
        // The answer comes synchronously from the saved login, so index 0 is filled without
        // waiting.
        assertEquals(7, ((AutoLoginResult) auto.get(0)).getGameAccountId());
        assertEquals("stringgame", ((AutoLoginResult) auto.get(0)).getGameId());
        TestHost.Answer<CheckLoginResult> check = new TestHost.Answer<>();
        SimpleNativeAndroidSDK.getUserPaymentInterface().checkLoginAsync(check);
        // The stub server rejects the saved token "old" with 401, which arrives through fail as a
        // State.
        assertEquals(401, ((State) check.await()).getCode());
    }
}
