/*
 * Stores one string, the auth code, in a private preferences file. Each getInstance builds a new
 * wrapper over the same file, so a value written through one wrapper is read through any other.
 */
package com.fendevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the auth code of the last sign-in, which quick login signs in with. */
public class SaveUserInfoManager {
    private final SharedPreferences preferences;

    private SaveUserInfoManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("wancms_user", Context.MODE_PRIVATE);
    }

    public static SaveUserInfoManager getInstance(Context context) {
        return new SaveUserInfoManager(context);
    }

    public void saveAuthCode(String authCode, Context context) {
        preferences.edit().putString("authcode", authCode).apply();
    }

    public String getAuthCode() {
        // An empty string means no code has been saved yet.
        return preferences.getString("authcode", "");
    }
}
