/*
 * Robolectric tests of the pay screen against a local platform server that each test starts and
 * stops. open signs a player in from a bare game activity and calls showPay for a 30-yuan item. It
 * then catches the intent that showPay starts, adds the discount as an extra and builds
 * ChargeActivity from it. Finally it waits for four channel rows and the voucher count. Payment
 * listener callbacks land in answers in order, so tests wait on its size and then inspect the
 * orders the server recorded.
 */
package com.fendevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevio.sdk.domain.ChannelMessage;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.ui.ChargeActivity;
import com.fendevio.sdk.ui.DeductionFragment2;
import com.fendevio.sdk.ui.DialogServiceActivity;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.view.ChargeView;
import com.fendevio.server.PlatformServer;
import com.garlavik.AppTestSupport;
import com.garlavik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    private final List<Object> answers = new ArrayList<>();
    private ChargeActivity charge;
    /**
     * Discount factor handed to the pay screen; 1 means full price, and a test sets it before
     * calling open.
     */
    private double discount = 1;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    /** Opens the pay screen for a 30-yuan item as the game does; waits for channels and voucher count. */
    private void open(String username, String password) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AppTestSupport.signIn(game, username, password);
        WancmsSDKManager.getInstance(game).showPay(game, "r1", "30", "s1", "Gem", "desc", "ext", new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                answers.add(info);
            }

            @Override
            public void paymentError(PaymentErrorMsg msg) {
                answers.add(msg);
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity().putExtra("discount", discount);
        charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        // Channels and the voucher count load off the main thread, so the test polls until both
        // have arrived.
        AppTestSupport.await(() -> list(R.id.lv_pay).getChildCount() == 4 && text(R.id.tv_deduction).endsWith("张"));
    }

    private ListView list(int id) {
        return charge.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) charge.findViewById(id)).getText().toString();
    }

    private String channelRow(int position) {
        return ((TextView) list(R.id.lv_pay).getChildAt(position).findViewById(R.id.tv_paymethod)).getText().toString();
    }

    private void click(int id) {
        charge.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so the screen is updated before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both the voucher dialog and the pay-method dialog are found under this tag, whichever one is
     * showing.
     */
    private DialogFragment dialog() {
        return (DialogFragment) charge.getSupportFragmentManager().findFragmentByTag(DeductionFragment2.class.getName());
    }

    private void pickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsOrderAndDeductsTickedVouchersInYuanOrCoins() throws Exception {
        open("player1", "secret1");
        assertEquals("Gem", text(R.id.PropName));
        assertEquals("30.0元", text(R.id.price));
        assertEquals("平台币支付", channelRow(0));
        assertEquals("微信支付", channelRow(3));
        assertEquals("4张", text(R.id.tv_deduction));

        click(R.id.charge_rl_deduction);
        final ListView vouchers = dialog().getView().findViewById(R.id.deduction_list);
        AppTestSupport.await(() -> vouchers.getCount() == 4);
        // Rows are ticked by position alone; the first two together deduct 13 yuan.
        vouchers.performItemClick(null, 0, 0);
        vouchers.performItemClick(null, 1, 1);
        dialog().getView().findViewById(R.id.deduction_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("-13.0元", text(R.id.tv_deduction));
        // 30 − 13 = 17, shown in yuan with two decimals.
        assertEquals("合计17.00元", text(R.id.values));

        // Choosing coins from the pay-method dialog keeps the vouchers and shows coins.
        click(R.id.charge_rl_pay);
        pickRow((ListView) dialog().getView(), 0);
        assertEquals("平台币支付", text(R.id.tv_pay));
        // Switching to coins converts the same 17 yuan at ten coins per yuan, giving 170.0.
        assertEquals("合计170.0币", text(R.id.values));
    }

    @Test
    public void coinsCostTenPerYuanAndTooFewDoNotPay() throws Exception {
        open("player2", "secret2");
        pickRow(list(R.id.lv_pay), 0);
        // Picking the coin row shows the price as 30 × 10 = 300 coins.
        assertEquals("300.0币", text(R.id.price));
        assertEquals("合计300.0币", text(R.id.values));

        click(R.id.btn_pay);
        // player2 has fewer than 300 coins, so paying stops on the client and no order reaches the
        // server.
        assertEquals("平台币不足无法支付", ShadowToast.getTextOfLatestToast());
        assertTrue(PlatformServer.orders.isEmpty());
    }

    @Test
    public void discountHoldsOnEveryRowInACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as the decimal separator, so the totals must follow the
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            discount = 0.3;
            open("player1", "secret1");
            // 30 × 0.3 = 9 yuan, and picking another channel (row 2) keeps the discount.
            assertEquals("合计9,00元", text(R.id.values));
            pickRow(list(R.id.lv_pay), 2);
            assertEquals("合计9,00元", text(R.id.values));
            pickRow(list(R.id.lv_pay), 0);
            // In coins, 9 × 10 = 90.
            assertEquals("合计90,0币", text(R.id.values));
            // 100 coins cover the 90 due.
            click(R.id.btn_pay);
            AppTestSupport.await(() -> answers.size() == 1);
            // Row 0 pays by channel 1, and the order carries the discounted amount in yuan, 9.0,
            // not in coins.
            assertEquals(1, PlatformServer.orders.get(0).getInt("channel"));
            assertEquals(9.0, PlatformServer.orders.get(0).getDouble("paymoney"), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aListedChannelWithoutItsOwnScreenPaysThroughItself() throws Exception {
        open("player1", "secret1");
        // Added after open, so the pay-method dialog lists it as a fifth row, at position 4.
        ChargeView.charge_channels.add(new ChannelMessage(16, "微信扫码支付"));
        click(R.id.charge_rl_pay);
        pickRow((ListView) dialog().getView(), 4);
        click(R.id.btn_pay);
        AppTestSupport.await(() -> answers.size() == 1);
        // The order goes out with the added channel's own id, 16.
        assertEquals(16, PlatformServer.orders.get(0).getInt("channel"));
    }

    @Test
    public void paysByAlipayAndTellsTheGame() throws Exception {
        open("player1", "secret1");
        // With no channel picked, the default pays by channel 3 for the full 30 yuan.
        click(R.id.btn_pay);
        AppTestSupport.await(() -> answers.size() == 1);
        assertEquals(3, PlatformServer.orders.get(0).getInt("channel"));
        assertEquals("Gem", PlatformServer.orders.get(0).getString("productname"));
        assertEquals(30.0, PlatformServer.orders.get(0).getDouble("paymoney"), 0);
        // The server reports the order unpaid at first, so the game hears paymentError with the
        // amount, and the screen closes anyway.
        PaymentErrorMsg error = (PaymentErrorMsg) answers.get(0);
        assertEquals("订单未支付", error.msg);
        assertEquals(30.0, error.money, 0);
        assertTrue(charge.isFinishing());

        // From here on billing reports paid, and a fresh pay screen ends in paymentSuccess.
        PlatformServer.setBillingPaid(true);
        open("player1", "secret1");
        click(R.id.btn_pay);
        AppTestSupport.await(() -> answers.size() == 2);
        assertEquals("支付成功", ((PaymentCallbackInfo) answers.get(1)).msg);
        assertTrue(charge.isFinishing());
    }

    @Test
    public void opensServiceAndRebatePagesAndCloses() throws Exception {
        open("player1", "secret1");
        click(R.id.kefu_charge);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogServiceActivity.class.getName(), service.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(DialogServiceActivity.class, service).setup().get();
        // The service page's URL ends with the signed-in username.
        String url = service.getStringExtra("server_url");
        assertTrue(url.endsWith("username=player1"));
        // The page's first content view is a WebView that loaded that same URL.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        click(R.id.charge_text_fanli);
        Intent rebate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With the platform app not installed here, the rebate button opens its download page
        // through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, rebate.getAction());
        assertEquals(UConstants.getInstance().getJumpAppUrl(), rebate.getDataString());

        click(R.id.clear);
        // The close button finishes the pay screen.
        assertTrue(charge.isFinishing());
    }
}
