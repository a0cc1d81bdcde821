/*
 * Told by PayFragment when the platform answers; code 1 means success.
 */
package com.fendevio.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);

    void paymentError(PaymentErrorMsg paymentErrorMsg);
}
