package com.fendevio.sdk.ui;

/** Pays by channel 2, vouchers. */
public class DzqFragment extends PayFragment {

    public DzqFragment() {
        super(2);
    }
}
