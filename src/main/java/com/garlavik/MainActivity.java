/*
 * Hosts a web game inside the Egret native player and bridges it to an account SDK for login, role
 * reporting, payment, logout and quitting. onCreate gets the SDK manager, shows its float view,
 * registers a receiver for account-switch broadcasts and then calls startApp. startApp builds the
 * player, registers the named bridge callbacks, loads the game page and covers it with a splash
 * image. The game drives the SDK by sending JSON strings through those callbacks, and native code
 * answers through callExternalInterface. Lifecycle methods pause and resume the player, toggle the
 * float view and re-request landscape, and onDestroy unregisters the receiver.
 */
package com.garlavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.domain.LogoutErrorMsg;
import com.fendevio.sdk.domain.LogoutcallBack;
import com.fendevio.sdk.domain.OnLoginListener;
import com.fendevio.sdk.domain.OnLogoutListener;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.ui.SignOutDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * 启动屏实现(可选)
     * 可以自己实现一个ImageView作为启动时占位画面。
     */
    private FrameLayout rootLayout = null;
    /**
     * Splash image laid over the player; it is set back to null once hidden, so hideLoadingView
     * removes it only once.
     */
    private ImageView imageView = null;
    /**
     * Null until startApp runs; startApp exits any previous instance before replacing it, and most
     * callers still guard against null.
     */
    private EgretNativeAndroid nativeAndroid;

    private final String TAG = "游戏主界面";
    /**
     * Built in startApp; only its preloadPath is read here, as the player's preload directory.
     */
    private GameUpdateComponent gameUpdateComponent;
    /**
     * Singleton fetched in onCreate; every SDK call in this class goes through it, so onCreate
     * must run before any bridge callback or lifecycle method uses it.
     */
    public WancmsSDKManager wancmssdkmanager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wancmssdkmanager = WancmsSDKManager.getInstance(this);
        wancmssdkmanager.showFloatView(onLogoutListener, this);



        //注册广播
        switchAccountReceiver = new SdklBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SwitchAccounts");
        // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app; older releases only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(switchAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(switchAccountReceiver, filter);
        }
        Log.e("gamesdk","onCreate: 注册广播");
        // Runs after registration, so the receiver is live before the game loads.
        startApp();
    }

    /**
     * Passed to every showFloatView call; on a successful logout it shows the user name and sends
     * onLogout to the game, and a failed logout does nothing.
     */
    private OnLogoutListener onLogoutListener = new OnLogoutListener() {

        @Override
        public void logoutError(LogoutErrorMsg arg0) {

        }

        @Override
        public void logoutSuccess(LogoutcallBack arg0) {
            Toast.makeText(getApplication(), "用户" + arg0.username + "退出登录", Toast.LENGTH_LONG).show();
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onLogout", "vYou");
            }

        }
    };


    /**
     * Opens the SDK login screen. On success the game receives onUserInfo as a JSON object with
     * uid, token, loginTime and a fixed type of 1, and the key order is not fixed because the map
     * is a HashMap.
     */
    private void onClickLogin(String data) {
        System.out.println("调用SDK登录.........");
        wancmssdkmanager.showLogin(this, true, new OnLoginListener() {

            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("uid", logincallBack.username);
                dataMap.put("token", logincallBack.sign);
                dataMap.put("loginTime", logincallBack.logintime);
                dataMap.put("type", 1);
                final JSONObject jsonObject = new JSONObject(dataMap);
                System.out.println("登录成功了........." + logincallBack.username);
                if (nativeAndroid != null) {
                    nativeAndroid.callExternalInterface("onUserInfo", jsonObject.toString());
                }


                // Shows the float view again after sign-in, with the same logout listener.
                wancmssdkmanager.showFloatView(onLogoutListener, MainActivity.this);
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {

            }
        });

    }


    /**
     * Handles the game's reportInfo message: a dataType of 2 is ignored, and any other value
     * passes role and server fields to setRoleDate.
     */
    private void reportPlayerData(String data) throws JSONException {
        Map map = stringChangeMap(data);

        // dataType must be present and an integer string: "2" returns early, "3" goes on, and
        // "2.0" makes parseInt throw NumberFormatException.
        int dataType = Integer.parseInt(map.get("dataType").toString());

        if (dataType == 2) {
            return;
        }

        // Every key read below must be present, because get on a missing key returns null and
        // toString then throws NullPointerException.
        String serverOriginalId = map.get("serverOriginaId").toString();
        String serverName = map.get("serverName").toString();
        String roleName = map.get("roleName").toString();
        String roleId = map.get("roleID").toString();
        String moneyNum = map.get("moneyNum").toString();
        String vip = map.get("vip").toString();
        String roleLevel = map.get("roleLevel").toString();
        String guildName = map.get("guildName").toString();
        String roleCreateTime = map.get("roleCreateTime").toString();
        String guildID = map.get("guildID").toString();
        String roleSex = map.get("roleSex").toString();
        String professionId = map.get("professionId").toString();
        String profession = map.get("profession").toString();

        // The role ID, name and level are passed together with the server ID and name.
        wancmssdkmanager.setRoleDate(this, roleId, roleName, roleLevel, serverOriginalId, serverName, null);


    }
    /**
     * Handles the game's onClickPay message. The payload's keys are "roleId" and "serverID",
     * unlike the "roleID" that reportPlayerData reads, and the price passed to showPay comes from
     * "amount".
     */
    private void onClickPay(String data) throws JSONException {
        Map map = stringChangeMap(data);

        String roleCreateTime = map.get("roleCreateTime").toString();
        String serverId = map.get("serverID").toString();//区服ID：数据类型是字符串
        String serverName = map.get("serverName").toString();


        String roleName = map.get("roleName").toString();//角色名称 暂时没用上

        String roleId = map.get("roleId").toString();

        String roleLevel = map.get("roleLevel").toString();//角色等级

        String vip = map.get("vip").toString();//角色vip等级


        String ucoin = map.get("coinNum").toString();//角色当前货币数量

        String guildName = map.get("guildName").toString();//角色工会（帮派）名称

        String cpOrderId = map.get("orderID").toString();//cp订单号

        String productName = map.get("productName").toString();//商品名称

        // moneyCount and price must be integer strings, or parseInt throws NumberFormatException
        // before showPay is reached; as above, any missing key throws NullPointerException.
        int productCount = Integer.parseInt(map.get("moneyCount").toString());//商品数量

        String productPrice = map.get("amount").toString();//商品金额

        String productId = map.get("productId").toString();//游戏侧的商品ID
        String productDesc = map.get("productDescription").toString();//游戏侧的商品详情
        int ratio = Integer.parseInt(map.get("price").toString());
        String extension = map.get("extension").toString();//cp透传参数

        // Both outcomes call setView to request landscape again after the SDK payment screen; a
        // failure also shows its code, message and amount.
        wancmssdkmanager.showPay(MainActivity.this, roleId, productPrice, serverId, productName, productDesc, extension, new OnPaymentListener() {

                    @Override
                    public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                        setView();
                    }

                    @Override
                    public void paymentError(PaymentErrorMsg paymentErrorMsg) {
                        setView();
                        Toast.makeText(getApplication(), "充值失败：code:" + paymentErrorMsg.code + "  ErrorMsg:" + paymentErrorMsg.msg + "  预充值的金额：" + paymentErrorMsg.money, Toast.LENGTH_LONG).show();

                    }

                });
    }

    /**
     * Can run more than once: a running player is exited first, then a fresh one is built.
     */
    private void startApp() {
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        gameUpdateComponent = new GameUpdateComponent(this.getApplicationContext(), this);


        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 it returns after a toast, leaving no content view, no splash and
        // no keep-screen-on flag.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 设置调试模式，发布时请使用false
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        /**
         * 设置是否启用沉浸式模式
         */
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        /**
         * 预加载路径
         */

        nativeAndroid.config.preloadPath = gameUpdateComponent.preloadPath;

        // The bridge callbacks are registered before initialize loads the game page.
        setExternalInterfaces();
        // On failure it returns after a toast, with no content view set.
        if (!nativeAndroid.initialize("https://game.example/android/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());
        // The player's root layout is kept so the splash can be added over the game and removed
        // later.
        rootLayout = nativeAndroid.getRootFrameLayout();

        showLoadingView();

        //此处设置屏幕常亮，可自行修改
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // Adds this activity to the application's collection; both quit paths call exit() on that
        // collection before System.exit.
        MyAppalication.getInstance().addActivity(this);  //将Act添加至集合
    }

    /**
     * Covers the whole player with the bg drawable, center-cropped, until the game calls
     * hideLoadingView or initializationSDK; rootLayout must already be set.
     */
    private void showLoadingView() {
        imageView = new ImageView(this);
        Drawable bitmapDrawable = getResources().getDrawable(R.drawable.bg);
        imageView.setImageDrawable(bitmapDrawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        rootLayout.addView(imageView, layoutParams);
    }

    /**
     * Removing the view and clearing both the drawable and its callback drops the references
     * between them. Setting imageView to null makes later calls no-ops.
     */
    private void hideLoadingView() {
        if (imageView != null) {
            rootLayout.removeView(imageView);
            Drawable drawable = imageView.getDrawable();
            imageView.setImageDrawable(null);
            drawable.setCallback(null);
            imageView = null;
        }
    }

    /**
     * Asks for confirmation; confirming runs the same shutdown as the back-key quit, but without
     * finish().
     */
    private void exitAlert() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage("确定退出游戏吗？");
        ad.setPositiveButton("确 认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyAppalication.getInstance().exit();
                nativeAndroid.exitGame();
                System.exit(0);
            }
        });
        ad.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();// 消失
            }
        });
        updateAlertDialog(ad);
    }

    /**
     * Shows the dialog, then resizes its window to half the screen width and centers it. For
     * example, a screen 1080 px wide gives a dialog 540 px wide.
     */
    private void updateAlertDialog(AlertDialog.Builder ad) {
        AlertDialog adDialog = ad.create();
        adDialog.show();
        Window window = adDialog.getWindow();// 得到对话框的窗口．
        DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取分辨率
        int width = dm.widthPixels;
        WindowManager.LayoutParams p = window.getAttributes();// 得到对话框的窗口参数
        p.width = (int) (width * 0.5);// 宽度设置为屏幕的0.5
        p.gravity = Gravity.CENTER;// 居中显示
        window.setAttributes(p); // 设置生效
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the game while the activity is out of the foreground.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }


    @Override
    protected void onResume() {
        // When the SDK flag is set, the float view is simply shown. Otherwise the flag is raised,
        // the view shown and then removed, and the flag cleared, so the view ends up hidden and
        // the flag false.
        if (WancmsSDKAppService.isopenfloat) {
            wancmssdkmanager.showFloatView(onLogoutListener, this);

        } else {
            WancmsSDKAppService.isopenfloat = true;
            wancmssdkmanager.showFloatView(onLogoutListener, this);
            wancmssdkmanager.removeFloatView();
            WancmsSDKAppService.isopenfloat = false;
        }
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();


        }
        // Requests landscape again 100 ms later, for example after returning from an SDK screen.
        setView();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK checks the new orientation before the superclass handles the change.
        wancmssdkmanager.checkHorizontalAndVertical(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 100毫秒后设置Activity为横屏
     */
    private void setView() {
        // new Handler() binds to the calling thread's Looper, so setView must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Landscape is requested only when another orientation is set, so repeated calls
                // change nothing.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Flattens one JSON object into a map of strings by turning each value into "" + value. For
     * example, {"dataType":2,"vip":"3"} gives "2" and "3", nested objects become their JSON text,
     * and JSON null becomes "null". Malformed or empty input throws JSONException.
     */
    private Map stringChangeMap(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        Map map = new HashMap();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, "" + jsonObject.get(key));
        }
        return map;


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the SDK quit dialog and returns true, so the system never handles it.
        // Quitting closes the application's activities, exits the game, finishes this activity and
        // ends the process.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            wancmssdkmanager.showdialog(this, new SignOutDialog.OnQuitAppListener() {

                @Override
                public void quitApp() {
                    MyAppalication.getInstance().exit();
                    if(nativeAndroid!=null){
                        nativeAndroid.exitGame();
                    }

                    finish();
                    System.exit(0);

                }
            });
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_A) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyDown", "" + keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_W) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyDown", "" + keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_D) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyDown", "" + keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_S) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyDown", "" + keyCode);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // Releases of the same four keys are sent as onKeyUp with the same code strings.
        if (keyCode == KeyEvent.KEYCODE_A) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyUp", "" + keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_W) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyUp", "" + keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_D) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyUp", "" + keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_S) {
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("onKeyUp", "" + keyCode);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 设置对外接口
     */
    private void setExternalInterfaces() {
        // The game calls these handlers by name, so each name here and in callExternalInterface
        // must match the one the game uses.
        nativeAndroid.setExternalInterface("hideLoadingView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "hideLoadingView: " + message);
                hideLoadingView();
            }
        });
        // Hides the splash too, then replies at once with onInitializeComplete and {"code":0}; no
        // SDK call is made here.
        nativeAndroid.setExternalInterface("initializationSDK", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "initializationSDK: " + message);
                hideLoadingView();
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("code", 0);
                final JSONObject jsonObject = new JSONObject(dataMap);
                System.out.println("SDK初始化完成了"+jsonObject.toString());
                nativeAndroid.callExternalInterface("onInitializeComplete", jsonObject.toString());


            }

        });
        // Starts the SDK login flow; the result comes back to the game as onUserInfo.
        nativeAndroid.setExternalInterface("onClickLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.d(TAG, "onClickLogin: " + message);
                onClickLogin(message);

            }
        });

        nativeAndroid.setExternalInterface("reportInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "reportInfo: " + message);
                // Only JSONException is caught and printed, and the game gets no reply either way.
                try {
                    reportPlayerData(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        nativeAndroid.setExternalInterface("onClickPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "onClickPay: " + message);
                try {
                    onClickPay(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Echoes the message back to the game as sendToJS, with a "Get message: " prefix.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        // The @onState, @onError and @onJSError handlers only log.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onCopy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onCopy: " + message);
                // Replaces the clipboard's primary clip with the message as plain text and
                // confirms with a toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", message));
                Toast.makeText(MainActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        nativeAndroid.setExternalInterface("@openUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @openUrl: " + message);
                Uri uri = Uri.parse(message);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app can view the URI, the link is only logged and the game goes on.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No app opens " + message);
                }
            }
        });
        nativeAndroid.setExternalInterface("@hhSwitchAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Sends the same onLogout message as a successful SDK logout.
                if(nativeAndroid != null){
                    nativeAndroid.callExternalInterface("onLogout", "vYou");
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(switchAccountReceiver);
        switchAccountReceiver = null;
    }

    @Override
    protected void onStop() {
        // The float view is removed whenever the activity stops, and onResume decides whether to
        // show it again.
        wancmssdkmanager.removeFloatView();
        super.onStop();
    }

    /**
     * Registered in onCreate for "SwitchAccounts" and unregistered in onDestroy.
     */
    SdklBroadcastReceiver switchAccountReceiver;

}
