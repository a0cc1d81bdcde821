package com.fendevio.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.domain.OnPaymentListener;
import com.fendevio.sdk.domain.PaymentCallbackInfo;
import com.fendevio.sdk.domain.PaymentErrorMsg;
import com.fendevio.sdk.util.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the order of the pay screen by one channel. The order is read from the extras that
 * ChargeView's pay button put on the screen's own intent, the platform's answer goes to the game's
 * payment listener, and the pay screen then closes.
 */
public class PayFragment {
    private final int channelId;
    private FragmentActivity activity;
    /** When set, used instead of the intent's "cid" and "paymoney". */
    protected String cid;
    protected Double payMoney;

    public PayFragment(int channelId) {
        this.channelId = channelId;
    }

    public void setContext(FragmentActivity activity) {
        this.activity = activity;
    }

    public void pay() {
        Intent intent = activity.getIntent();
        final double money = intent.getDoubleExtra("money", 0);
        final JSONObject order = new JSONObject();
        try {
            order.put("channel", channelId)
                    .put("roleid", intent.getStringExtra("roleid"))
                    .put("serverid", intent.getStringExtra("serverid"))
                    .put("money", money)
                    .put("paymoney", payMoney != null ? payMoney : intent.getDoubleExtra("paymoney", money))
                    .put("cid", cid != null ? cid : intent.getStringExtra("cid"))
                    .put("productname", intent.getStringExtra("productname"))
                    .put("attach", intent.getStringExtra("attach"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return GetDataImpl.getInstance(activity).pay(order);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                OnPaymentListener listener = WancmsSDKManager.paymentListener;
                String msg = result.optString("msg");
                if (listener != null) {
                    if (result.optInt("code") == 1) {
                        listener.paymentSuccess(new PaymentCallbackInfo(money, msg));
                    } else {
                        listener.paymentError(new PaymentErrorMsg(result.optInt("code"), msg, money));
                    }
                }
                activity.finish();
            }
        }.execute();
    }
}
