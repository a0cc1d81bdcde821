package com.fendevio.sdk;

import com.fendevio.sdk.domain.LogincallBack;

/** The SDK's state for the running app: the signed-in account, its balances and the app's ids. */
public class WancmsSDKAppService {
    /** Whether the float view may show. */
    public static boolean isopenfloat = true;
    /** The screen orientation last recorded: "1" landscape, "2" portrait. */
    public static String direction;
    /** The signed-in account, null when nobody is signed in. */
    public static LogincallBack userinfo;
    /** Platform coins, ten to a yuan. */
    public static double ttb;
    /** Voucher balance. */
    public static double djq;
    /** The app's ids on the platform, from its manifest meta-data. */
    public static String gameid;
    public static String agentid;
    public static String appid;
}
