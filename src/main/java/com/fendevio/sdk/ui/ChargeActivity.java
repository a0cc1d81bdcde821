package com.fendevio.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendevio.sdk.domain.OnChargerListener;
import com.fendevio.sdk.view.ChargeView;

/** The pay screen opened by showPay; the order comes in the intent's extras. */
public class ChargeActivity extends FragmentActivity implements OnChargerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ChargeView(this, this).getContentView());
    }
}
