/*
 * Fills a details layout from one DjqEdResult.ListsBean passed as a Serializable extra. Each field
 * is written into a TextView found by its resource name. Money values go through
 * DjqFragment.toPlatformCurrency before the yuan sign is added.
 */
package com.fendevio.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.fendevio.sdk.domain.DjqEdResult;
import com.fendevio.sdk.util.MResource;

/**
 * Shows the coupon passed as "djqData": its name, game, amount, condition and validity.
 */
public class DjqDetailsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_djq_details"));
        // The "djqData" extra must be present, because its fields are read with no null checks.
        DjqEdResult.ListsBean djq = (DjqEdResult.ListsBean) getIntent().getSerializableExtra("djqData");
        setText("djq_details_name", djq.getCoupon_name());
        setText("djq_details_game", djq.getGamename());
        setText("djq_details_money", DjqFragment.toPlatformCurrency(djq.getCoupon_money()) + "元");
        // Couponlogtype "3" is a balance coupon; the others need a minimum spend.
        setText("djq_details_condition", "3".equals(djq.getCouponlogtype())
                ? "余额" + DjqFragment.toPlatformCurrency(djq.getAmount()) + "元"
                : "满" + DjqFragment.toPlatformCurrency(djq.getPay_money()) + "元使用");
        String avTime = djq.getAv_time();
        // A value with a time after the day keeps only its first ten characters; a shorter value
        // is shown whole.
        setText("djq_details_time", "有效期至：" + (avTime.length() > 10 ? avTime.substring(0, 10) : avTime));
    }

    /**
     * The id name must belong to a TextView in this layout.
     */
    private void setText(String id, String text) {
        ((TextView) findViewById(MResource.getIdByName(this, "id", id))).setText(text);
    }
}
