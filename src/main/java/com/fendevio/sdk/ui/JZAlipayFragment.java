package com.fendevio.sdk.ui;

/** Pays by channel 11, Alipay through the JZ channel. */
public class JZAlipayFragment extends PayFragment {

    public JZAlipayFragment() {
        super(11);
    }
}
