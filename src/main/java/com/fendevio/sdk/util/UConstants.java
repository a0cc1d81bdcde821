package com.fendevio.sdk.util;

public class UConstants {
    /** The platform's own app, opened for rebates when it is installed. */
    public static final String packageName = "com.fendevio.box";
    /** The platform's address: the one setting that points the SDK at its server. */
    public static String URL = "http://sdk.example/";

    private static UConstants instance;

    public static UConstants getInstance() {
        if (instance == null) {
            instance = new UConstants();
        }
        return instance;
    }

    /** The platform app's page on the platform, for a device without the app. */
    public String getJumpAppUrl() {
        return URL + "appview/download";
    }
}
