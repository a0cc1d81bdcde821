package com.fendevio.sdk.util;

import android.content.Context;

public class MResource {
    /** The id of the resource of that type and name in the app's own package. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
