package com.garlavik;

import android.content.Context;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.server.PlatformServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Shared steps of the tests: the platform stand-in, a sign-in, and waiting for background work. */
public class AppTestSupport {

    /** Starts the platform stand-in afresh, points the SDK at it and clears the SDK's state. */
    public static void startPlatform() throws Exception {
        UConstants.URL = PlatformServer.start();
        WancmsSDKManager.getInstance(RuntimeEnvironment.getApplication()).recycle(RuntimeEnvironment.getApplication());
        WancmsSDKAppService.isopenfloat = true;
        WancmsSDKAppService.direction = null;
        WancmsSDKManager.loginListener = null;
        WancmsSDKManager.paymentListener = null;
    }

    /** Signs an account in on the platform, as the login screen does, without the screen. */
    public static void signIn(Context context, String username, String password) {
        JSONObject answer = GetDataImpl.getInstance(context).login(username, password, null);
        WancmsSDKAppService.userinfo = new LogincallBack(username, answer.optString("sign"), answer.optLong("logintime"));
        WancmsSDKAppService.ttb = answer.optDouble("ttb");
        WancmsSDKAppService.djq = answer.optDouble("djq");
    }

    /** Runs the main looper until the condition holds, while background threads finish their work. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
