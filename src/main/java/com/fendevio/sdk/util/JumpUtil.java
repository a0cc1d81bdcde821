package com.fendevio.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JumpUtil {
    /** Opens the screen cls with the bundle, when there is one, as its extras. */
    public static void getInto(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void back(Activity activity) {
        activity.finish();
    }
}
