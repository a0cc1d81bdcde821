package com.fendevio.sdk.domain;

/**
 * A voucher usable for a payment. Type "3" is a balance voucher that deducts its amount; the
 * others deduct their coupon_money.
 */
public class DeductionInfo {
    private String id;
    private String type;
    private String amount;
    private String coupon_money;

    public DeductionInfo(String id, String type, String amount, String coupon_money) {
        this.id = id;
        this.type = type;
        this.amount = amount;
        this.coupon_money = coupon_money;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getCoupon_money() {
        return coupon_money;
    }
}
