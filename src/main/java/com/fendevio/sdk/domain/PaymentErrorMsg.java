/*
 * A refused payment: the platform's code and message, plus the order's money extra.
 */
package com.fendevio.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;

    public PaymentErrorMsg(int code, String msg, double money) {
        this.code = code;
        this.msg = msg;
        this.money = money;
    }
}
