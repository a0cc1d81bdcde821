/*
 * Handles the "SwitchAccounts" broadcast that MainActivity registers for. It overwrites the saved
 * auth code, calls recycle on the SDK manager, and opens the SDK login screen with quick login
 * turned off.
 */
package com.garlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.util.SaveUserInfoManager;

public class SdklBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("gameSdk","收到切换账号"+intent.getAction());
        SaveUserInfoManager.getInstance(context).saveAuthCode("", context);
        WancmsSDKManager.getInstance(context).recycle(context);
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.putExtra("isShowQuikLogin", false);
        loginIntent.putExtra("isNotLogin", true);
        // The receiver's context need not be an Activity, and starting an activity from any other
        // context needs FLAG_ACTIVITY_NEW_TASK.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }
}
