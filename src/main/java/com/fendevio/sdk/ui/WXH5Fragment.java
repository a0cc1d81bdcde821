package com.fendevio.sdk.ui;

/** Pays by channel 22, WeChat in a web page. */
public class WXH5Fragment extends PayFragment {

    public WXH5Fragment() {
        super(22);
    }
}
