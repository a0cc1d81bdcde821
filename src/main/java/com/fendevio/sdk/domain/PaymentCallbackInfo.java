/*
 * A successful payment: the order's money extra and the platform's message.
 */
package com.fendevio.sdk.domain;

public class PaymentCallbackInfo {
    public double money;
    public String msg;

    public PaymentCallbackInfo(double money, String msg) {
        this.money = money;
        this.msg = msg;
    }
}
