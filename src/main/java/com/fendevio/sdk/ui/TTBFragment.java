package com.fendevio.sdk.ui;

/** Pays by channel 1, platform coins. */
public class TTBFragment extends PayFragment {

    public TTBFragment() {
        super(1);
    }

    /** The vouchers used and the amount left to pay, in yuan. */
    public void setdata(String cid, double payMoney) {
        this.cid = cid;
        this.payMoney = payMoney;
    }
}
