package com.fendevio.sdk.ui;

/** Pays by channel 3, Alipay. */
public class AlipayFragment extends PayFragment {

    public AlipayFragment() {
        super(3);
    }
}
