/*
 * Gives the game one shared manager. On first use it reads the app's gameid, appid and agentid
 * from manifest meta-data, and after that it opens the SDK's screens. showLogin and showPay put
 * the game's listener in a static field before starting LoginActivity or ChargeActivity, and that
 * screen's code reads the field when the platform answers, so each call replaces the listener of
 * the previous one. The float button clears the account in WancmsSDKAppService, tells the logout
 * listener and broadcasts "SwitchAccounts" to the app's own package. Role reports go to
 * GetDataImpl on a new thread.
 */
package com.fendevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.ui.ChargeActivity;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.ui.SignOutDialog;
import com.fendevio.sdk.util.GetDataImpl;

/** The SDK's entry point for the game: sign-in, the float view, role reports, payment and quit. */
public class WancmsSDKManager {
    /**
     * Created by the first getInstance call and kept for the process; later calls only refresh its
     * context.
     */
    private static WancmsSDKManager instance;
    /** The listeners of the screens the manager opened, told when those screens finish. */
    public static OnLoginListener loginListener;
    public static OnPaymentListener paymentListener;

    /**
     * Assigned only in getInstance, from getApplicationContext, so broadcasts and role reports
     * never hold on to an activity.
     */
    private Context context;
    /**
     * Stored on each showFloatView call, even when the float flag keeps the button hidden.
     */
    private OnLogoutListener logoutListener;
    /**
     * The single float button, or null when none is shown; its parent is the decor view it was
     * added to.
     */
    private Button floatView;

    /**
     * Meta-data is read only when the instance is first made. If the package has no meta-data, the
     * NullPointerException is caught, the ids stay as they were, and later calls do not read them
     * again.
     */
    public static WancmsSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new WancmsSDKManager();
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                WancmsSDKAppService.gameid = metaData.getString("gameid");
                WancmsSDKAppService.appid = metaData.getString("appid");
                WancmsSDKAppService.agentid = metaData.getString("agentid");
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Refreshed on every call, so the manager uses the application of the context passed most
        // recently.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** While the float view may show, puts one float button over the activity. */
    public void showFloatView(OnLogoutListener listener, Activity activity) {
        logoutListener = listener;
        // With the float flag off nothing is added, and a button that is already shown stays where
        // it is.
        if (!WancmsSDKAppService.isopenfloat) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A repeat call for the same activity keeps the existing button instead of stacking a
        // second one.
        if (floatView != null && floatView.getParent() == decor) {
            return;
        }
        // A button still attached to another activity's window is detached first, so at most one
        // button exists.
        removeFloatView();
        floatView = new Button(activity);
        floatView.setText("切换账号");
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(Color.rgb(255, 105, 5));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        // Added directly to the window's decor view, at the start edge and vertically centred,
        // over the activity's own content.
        decor.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Detaches the button from whatever parent holds it. With no button shown, the call only
     * leaves the field null.
     */
    public void removeFloatView() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /** Logs the account out, tells the game, and asks the app to sign another one in. */
    private void switchAccount() {
        // The username is read before userinfo is cleared so the callback still names the account;
        // it is empty when nobody was signed in.
        String username = WancmsSDKAppService.userinfo == null ? "" : WancmsSDKAppService.userinfo.username;
        WancmsSDKAppService.userinfo = null;
        if (logoutListener != null) {
            logoutListener.logoutSuccess(new LogoutcallBack(username));
        }
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent("SwitchAccounts").setPackage(context.getPackageName()));
    }

    /** Forgets the signed-in account and its balances. */
    public void recycle(Context context) {
        // Clears only the account state in WancmsSDKAppService; the float button and the listeners
        // are kept.
        WancmsSDKAppService.userinfo = null;
        WancmsSDKAppService.ttb = 0;
        WancmsSDKAppService.djq = 0;
    }

    public void showLogin(Activity activity, boolean isShowQuikLogin, OnLoginListener listener) {
        // Stored before the screen starts because LoginActivity reads it from here when the
        // sign-in ends.
        loginListener = listener;
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("isShowQuikLogin", isShowQuikLogin));
    }

    /** Sends the role to the platform off the main thread. */
    public void setRoleDate(Activity activity, final String roleId, final String roleName, final String roleLevel,
                            final String serverId, final String serverName, String extra) {
        // Each call starts a new thread, and the report uses the manager's application context
        // rather than the activity passed in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetDataImpl.getInstance(context).setRole(roleId, roleName, roleLevel, serverId, serverName);
            }
        }).start();
    }

    public void showPay(Activity activity, String roleId, String price, String serverId, String productName,
                        String productDesc, String extension, OnPaymentListener listener) {
        // Kept for PayFragment, which reads it when the platform answers the payment.
        paymentListener = listener;
        // price must be a decimal string: "6.00" goes into the "money" extra as 6.0. A null or
        // non-numeric price throws before the screen starts.
        activity.startActivity(new Intent(activity, ChargeActivity.class)
                .putExtra("roleid", roleId)
                .putExtra("money", Double.parseDouble(price))
                .putExtra("serverid", serverId)
                .putExtra("productname", productName)
                .putExtra("productdesc", productDesc)
                .putExtra("attach", extension));
    }

    public void showdialog(Activity activity, SignOutDialog.OnQuitAppListener listener) {
        new SignOutDialog(activity, listener).show();
    }

    public void checkHorizontalAndVertical(Activity activity) {
        // Anything but landscape, including an undefined orientation, is recorded as "2".
        WancmsSDKAppService.direction = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "1" : "2";
    }
}
