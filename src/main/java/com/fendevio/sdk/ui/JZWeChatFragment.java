package com.fendevio.sdk.ui;

/** Pays by channel 12, WeChat through the JZ channel. */
public class JZWeChatFragment extends PayFragment {

    public JZWeChatFragment() {
        super(12);
    }
}
