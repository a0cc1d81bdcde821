/*
 * Drives MainActivity through Robolectric against the local platform server and the recording
 * engine, with each test playing the game's part: it calls the interfaces the activity registered
 * on the engine and reads back the "name:message" strings the activity sent. setUp restarts the
 * server and clears SDK state before it builds a fully resumed activity, then takes the engine
 * from the activity's private nativeAndroid field. tearDown stops the server, which also empties
 * its recorded roles, orders and auth codes. Login and payment run on background threads, so those
 * tests wait with await, which also idles the main looper.
 */
package com.garlavik;

import static com.garlavik.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.ui.ChargeActivity;
import com.fendevio.sdk.ui.LoginActivity;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;
import com.fendevio.server.PlatformServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that tests can pause, stop, restart and change the configuration of the same
     * activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read by reflection from the activity: its interfaces map is how a test calls the app, and
     * its messages list is how the test sees the replies.
     */
    private EgretNativeAndroid engine;

    @Before
    public void setUp() throws Exception {
        // The GL ES version must be set before setup(), because the created activity checks it;
        // 0x20000 meets the engine's >= 0x20000 test.
        AppTestSupport.startPlatform();
        setGlEsVersion(0x20000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    @After
    public void tearDown() {
        // Stopping also clears the server's roles, orders and auth codes, so no test sees records
        // left by another.
        PlatformServer.stop();
    }

    /**
     * AppStart also calls this; it replaces the ActivityManager device configuration that the
     * engine's checkGlEsVersion reads.
     */
    static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private void game(String name, String message) {
        // Throws NullPointerException if the activity registered no interface under that name.
        engine.interfaces.get(name).callback(message);
        // Runs the work the callback posted to the main thread, such as toasts and started
        // activities, before the test checks for it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first Button attached directly to the decor view, which these tests take as the
     * float button, or null when none is attached.
     */
    private static Button floatView(android.app.Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Button) return (Button) decor.getChildAt(i);
        }
        return null;
    }

    private LoginActivity openLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Builds LoginActivity from the same intent, so its extras, such as isShowQuikLogin, take
        // effect.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * The ids are looked up by name at run time. A result may come at once, as for an empty field,
     * or later, in which case the tests await it.
     */
    private void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(MResource.getIdByName(login, "id", "login_et_username"))).setText(username);
        ((EditText) login.findViewById(MResource.getIdByName(login, "id", "login_et_password"))).setText(password);
        login.findViewById(MResource.getIdByName(login, "id", "login_btn")).performClick();
    }

    private String lastMessage() {
        // Throws IndexOutOfBoundsException when the activity has sent nothing to the game yet.
        return engine.messages.get(engine.messages.size() - 1);
    }

    @Test
    public void startShowsTheGameBehindThePlaceholderWithTheSdkReady() {
        ViewGroup root = engine.getRootFrameLayout();
        assertEquals(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals("切换账号", floatView(activity).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("SwitchAccounts")));
        assertTrue(engine.config.preloadPath.startsWith(activity.getFilesDir().getAbsolutePath()));
        assertTrue(engine.interfaces.keySet().containsAll(java.util.Arrays.asList("initializationSDK", "onClickLogin", "reportInfo", "onClickPay")));
        assertTrue(engine.running);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Exiting through the application singleton is expected to finish this activity.
        MyAppalication.getInstance().exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceWithoutGlEs2GetsAToastAndNoGameView() {
        // 0x10000 is below the engine's threshold. This second activity gets no game view, while
        // the activity from setUp is left as it was.
        setGlEsVersion(0x10000);
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        EgretNativeAndroid oldEngine = ReflectionHelpers.getField(old, "nativeAndroid");
        // initialize sets the root layout and was never called on this engine, so the layout stays
        // null.
        assertNull(oldEngine.getRootFrameLayout());
        assertEquals(0, ((ViewGroup) old.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void gameBridgeAnswersTheGame() {
        game("initializationSDK", "");
        // initializationSDK alone already removes the placeholder, so the hideLoadingView call
        // that follows meets an empty root and must not throw.
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
        assertEquals("onInitializeComplete:{\"code\":0}", lastMessage());
        game("hideLoadingView", "");
        game("sendToNative", "hi");
        assertEquals("sendToJS:Get message: hi", lastMessage());
        game("@onCopy", "code-123");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        game("@openUrl", "https://game.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());
        // From here, startActivity throws when no activity resolves the intent, so the nosuchapp
        // URL tests the case with no handler; the test only needs that call not to throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        game("@openUrl", "nosuchapp://news");
        game("@hhSwitchAccount", "");
        assertEquals("onLogout:vYou", lastMessage());
    }

    @Test
    public void hideLoadingViewRemovesThePlaceholder() {
        // hideLoadingView on its own also removes the placeholder.
        game("hideLoadingView", "");
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void keysAwdsReachTheGame() {
        int[] keys = {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_S};
        for (int key : keys) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertEquals("onKeyDown:" + key, lastMessage());
            activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
            assertEquals("onKeyUp:" + key, lastMessage());
        }
        int size = engine.messages.size();
        // Q is not one of A, W, D and S, so pressing it must send nothing and the message count
        // stays the same.
        activity.onKeyDown(KeyEvent.KEYCODE_Q, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        assertEquals(size, engine.messages.size());
    }

    @Test
    public void lifecyclePausesTheGameMovesTheFloatViewAndAsksLandscape() {
        // Advances the main looper clock by 100 ms, so that a request posted with a delay of up to
        // that long has run before the orientation is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        controller.pause();
        assertFalse(engine.running);
        controller.stop();
        // After stop, the float button is no longer attached to the decor view.
        assertNull(floatView(activity));
        controller.restart().start().resume();
        assertTrue(engine.running);
        assertTrue(floatView(activity) != null);
        controller.pause().stop();
        // With isopenfloat false, the next resume must not attach the button again.
        WancmsSDKAppService.isopenfloat = false;
        controller.restart().start().resume();
        assertNull(floatView(activity));

        // setQualifiers changes the resources' configuration; a copy of it passed to
        // configurationChange reaches the activity, which is expected to store "2" for portrait
        // and "1" for landscape.
        RuntimeEnvironment.setQualifiers("port");
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        controller.configurationChange(portrait);
        assertEquals("2", WancmsSDKAppService.direction);
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals("1", WancmsSDKAppService.direction);
    }

    @Test
    public void loginSignsTheAccountInAndTellsTheGame() throws Exception {
        game("onClickLogin", "");
        LoginActivity login = openLogin(shadowOf(activity).getNextStartedActivity());
        // An empty password is refused at once, so no await is needed before the toast is read.
        submit(login, "player1", "");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "player1", "wrong");
        // The wrong password reaches the server, and its refusal message comes back as the toast.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed attempt sends nothing to the game.
        assertTrue(engine.messages.isEmpty());

        // MainActivity is paused and stopped while LoginActivity is in front; the float button is
        // still expected to be attached once the login succeeds.
        controller.pause().stop();
        submit(login, "player1", "secret1");
        await(login::isFinishing);
        // The message is "onUserInfo:" followed by JSON, so the prefix is cut off before parsing.
        // The token must equal the sign that the server returned and the SDK stored in userinfo.
        JSONObject user = new JSONObject(lastMessage().substring("onUserInfo:".length()));
        assertEquals("player1", user.getString("uid"));
        assertEquals(WancmsSDKAppService.userinfo.sign, user.getString("token"));
        assertTrue(user.getLong("loginTime") > 0);
        assertEquals(1, user.getInt("type"));
        assertTrue(floatView(activity) != null);

        // Quick login: the saved auth code signs the account in again at once.
        int size = engine.messages.size();
        // The auth code saved by the first login lets the new LoginActivity finish with no input;
        // the server accepts an empty password when the auth code maps to a user.
        game("onClickLogin", "");
        LoginActivity quick = openLogin(shadowOf(activity).getNextStartedActivity());
        await(quick::isFinishing);
        // size is the index of the first message sent after the quick login started.
        assertTrue(engine.messages.get(size).contains("\"uid\":\"player1\""));
    }

    @Test
    public void switchAccountLogsOutAndSignsAnotherAccountIn() throws Exception {
        game("onClickLogin", "");
        LoginActivity login = openLogin(shadowOf(activity).getNextStartedActivity());
        submit(login, "player1", "secret1");
        await(login::isFinishing);

        // The click is expected to log out: a toast names the user, the game gets the logout
        // message, and after the looper runs a new login screen is started.
        floatView(activity).performClick();
        assertEquals("用户player1退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("onLogout:vYou", lastMessage());
        ShadowLooper.idleMainLooper();
        // This intent is read from the application's shadow rather than the activity's, so it is
        // expected to be started through the application context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("isShowQuikLogin", true));
        // The saved auth code is emptied and userinfo is cleared, so the next login cannot go
        // through quick login.
        assertEquals("", SaveUserInfoManager.getInstance(activity).getAuthCode());
        assertNull(WancmsSDKAppService.userinfo);
        LoginActivity second = openLogin(next);
        ShadowLooper.idleMainLooper();
        // With quick login off, the second LoginActivity stays open until credentials are
        // submitted.
        assertFalse(second.isFinishing());
        submit(second, "player2", "secret2");
        await(second::isFinishing);
        assertTrue(lastMessage().startsWith("onUserInfo:") && lastMessage().contains("\"uid\":\"player2\""));
    }

    @Test
    public void roleReportsReachThePlatformButDataType2() throws Exception {
        String role = "{\"serverOriginaId\":\"s9\",\"serverName\":\"Nine\",\"roleName\":\"Ann\",\"roleID\":\"r7\",\"moneyNum\":1,"
                + "\"vip\":0,\"roleLevel\":12,\"guildName\":\"\",\"roleCreateTime\":1,\"guildID\":0,\"roleSex\":1,"
                + "\"professionId\":2,\"profession\":\"mage\",\"dataType\":";
        // A report with dataType 2 is expected not to reach the server, so only the dataType 1
        // report is recorded.
        game("reportInfo", role + "2}");
        game("reportInfo", role + "1}");
        await(() -> PlatformServer.roles.size() == 1);
        // Once the first report has arrived, the short sleep gives a second report time to arrive,
        // so that the size check below can catch it.
        Thread.sleep(200);
        List<JSONObject> roles = PlatformServer.roles;
        assertEquals(1, roles.size());
        JSONObject sent = roles.get(0);
        // The server records the body as sent, so these are the SDK's field names: roleID becomes
        // roleid and serverOriginaId becomes serverid.
        assertEquals("r7", sent.getString("roleid"));
        assertEquals("Ann", sent.getString("rolename"));
        assertEquals("12", sent.getString("rolelevel"));
        assertEquals("s9", sent.getString("serverid"));
        assertEquals("Nine", sent.getString("servername"));
    }

    @Test
    public void unpaidPaymentToastsAndAsksLandscapeAgain() throws Exception {
        // Signs in directly rather than through the login screen, so userinfo, ttb and djq are set
        // before the pay call.
        AppTestSupport.signIn(activity, "player1", "secret1");
        game("onClickPay", "{\"roleCreateTime\":1,\"serverID\":\"s1\",\"serverName\":\"One\",\"roleName\":\"Ann\",\"roleId\":\"r7\","
                + "\"roleLevel\":3,\"vip\":0,\"coinNum\":5,\"guildName\":\"\",\"orderID\":\"o1\",\"productName\":\"Gem\","
                + "\"moneyCount\":1,\"amount\":\"30\",\"productId\":\"p1\",\"productDescription\":\"60 gems\",\"price\":30,\"extension\":\"cp\"}");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // The game's price of 30 is expected as the money extra, and its extension as attach.
        assertEquals(30.0, pay.getDoubleExtra("money", 0), 0);
        assertEquals("cp", pay.getStringExtra("attach"));
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, pay).setup().get();
        // Portrait is requested here, so the check after the payment shows that landscape was
        // requested again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        charge.findViewById(MResource.getIdByName(charge, "id", "btn_pay")).performClick();
        await(charge::isFinishing);
        // Billing answers unpaid because starting the server reset billingPaid to false, so the
        // charge screen finishes with a failure toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("充值失败"));
        // The server records the order body, so the channel the SDK sent can be read from it.
        assertEquals(3, PlatformServer.orders.get(0).getInt("channel"));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void backAsksBeforeQuitting() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog; the game keeps running and the activity
        // is not finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(engine.running);

        // Quit ends the process: the exit is caught here so that the test JVM goes on.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception thrown by checkExit can come out of the click itself or out of work
            // that the looper runs.
            quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Reaching this line means that no exit was attempted.
            fail("quitApp did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without it even when an assertion fails.
            System.setSecurityManager(null);
        }
        // The exit threw, so nothing after it ran; finishing and stopping the engine must
        // therefore happen before the exit call.
        assertTrue(activity.isFinishing());
        assertFalse(engine.running);
    }
}
