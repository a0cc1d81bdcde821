/*
 * Parses one page of coupon records from a platform JSON object into plain beans. Every field is
 * read with the opt methods, so missing keys give 0 for the page numbers and empty strings for the
 * bean fields instead of exceptions. A missing "lists" array leaves the list empty. ListsBean is
 * Serializable so that one coupon can travel as an intent extra, as DjqDetailsActivity reads it
 * under "djqData".
 */
package com.fendevio.sdk.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of the signed-in account's coupons, as the platform serves it. */
public class DjqEdResult {
    /**
     * Filled only by the constructor; getLists returns this list itself.
     */
    private List<ListsBean> lists = new ArrayList<>();
    private int now_page;
    private int total_page;

    public DjqEdResult(JSONObject json) {
        now_page = json.optInt("now_page");
        total_page = json.optInt("total_page");
        JSONArray array = json.optJSONArray("lists");
        // The null test in the condition skips a missing array, and entries keep the server's
        // order.
        for (int i = 0; array != null && i < array.length(); i++) {
            lists.add(new ListsBean(array.optJSONObject(i)));
        }
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public static class ListsBean implements Serializable {
        private String coupon_name;
        private String gamename;
        private String coupon_money;
        private String pay_money;
        private String amount;
        private String couponlogtype;
        private String status;
        private String rest_time;
        private String av_time;

        /**
         * optString falls back to "" for an absent key, so no getter returns null.
         */
        public ListsBean(JSONObject json) {
            coupon_name = json.optString("coupon_name");
            gamename = json.optString("gamename");
            coupon_money = json.optString("coupon_money");
            pay_money = json.optString("pay_money");
            amount = json.optString("amount");
            couponlogtype = json.optString("couponlogtype");
            status = json.optString("status");
            rest_time = json.optString("rest_time");
            av_time = json.optString("av_time");
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getGamename() {
            return gamename;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getAmount() {
            return amount;
        }

        public String getCouponlogtype() {
            return couponlogtype;
        }

        public String getStatus() {
            return status;
        }

        public String getRest_time() {
            return rest_time;
        }

        public String getAv_time() {
            return av_time;
        }
    }
}
