package com.fendevio.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    /** Whether an app with that package is installed on the device. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
