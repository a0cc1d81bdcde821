/*
 * Robolectric tests of the voucher list screen against a local platform server. Setup signs
 * player1 in, adds DjqFragment to a bare activity and waits for the three rows of the first page
 * of the all tab. Loading runs off the main thread, so every check waits on the adapter's count.
 * Rows are rebuilt through the adapter, and each drawable is identified by the resource it was
 * created from. Paging is driven by calling the list's own scroll listener.
 */
package com.fendevio.sdk;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevio.sdk.ui.DjqDetailsActivity;
import com.fendevio.sdk.ui.DjqFragment;
import com.fendevio.sdk.ui.DjqHelpActivity;
import com.fendevio.sdk.util.MResource;
import com.fendevio.server.PlatformServer;
import com.garlavik.AppTestSupport;
import com.garlavik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DjqTest {
    private FragmentActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPlatform();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppTestSupport.signIn(activity, "player1", "secret1");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DjqFragment()).commitNow();
        list = activity.findViewById(R.id.djq_list);
        awaitCount(3);
    }

    @After
    public void tearDown() {
        PlatformServer.stop();
    }

    private void awaitCount(final int count) throws Exception {
        AppTestSupport.await(() -> list.getAdapter().getCount() == count);
    }

    private View row(int position) {
        // Builds a fresh row view for the position, so checks don't depend on what is laid out on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int badge(View row) {
        // Robolectric's shadow remembers which drawable resource the image was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.item_djq_img)).getDrawable()).getCreatedFromResId();
    }

    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.ll_sum).getBackground()).getCreatedFromResId();
    }

    /** The last row comes into view and the scroll stops, as the fragment's listener sees it. */
    private void scrollToBottom() {
        // Reads the listener the fragment installed from the list's private field, since no real
        // scroll happens here.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getAdapter().getCount();
        // A first visible row of 0 with a visible count equal to the total means the last row is
        // showing, e.g. 3 of 3.
        listener.onScroll(list, 0, count, count);
        // The idle state comes after the scroll, in the order a real list reports them.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void allTabPagesToTheEndWithBadges() throws Exception {
        View first = row(0);
        assertEquals("满10减5", text(first, R.id.item_djq_number));
        assertEquals("剩余10天", text(first, R.id.item_djq_time));
        assertEquals("5", text(first, R.id.item_djq_rmb));
        assertEquals("满10元使用", text(first, R.id.item_djq_min));
        // Row 0 is a spend-10-save-5 voucher with days left; its background and badge resources
        // mark that kind.
        assertEquals(R.drawable.juxingkuang1, background(first));
        assertEquals(R.drawable.k1, badge(first));
        assertEquals(R.drawable.k2, badge(row(1)));
        // Row 2 is a balance voucher: the minimum line shows the balance, and the background
        // differs.
        assertEquals("余额6元", text(row(2), R.id.item_djq_min));
        assertEquals(R.drawable.hong, background(row(2)));
        assertEquals(R.drawable.k3, badge(row(2)));

        scrollToBottom();
        // Pages add 3 rows, then 1: 3 → 6 → 7.
        awaitCount(6);
        assertEquals(R.drawable.k4, badge(row(3)));
        scrollToBottom();
        awaitCount(7);
        // No toast yet, because the load that reached 7 still returned rows.
        assertNull(ShadowToast.getTextOfLatestToast());
        scrollToBottom();
        // The next scroll finds nothing more, shows the toast and adds no rows.
        assertEquals("沒有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(7, list.getAdapter().getCount());

        // Tapping a tab starts its paging over, even after it reached the end.
        activity.findViewById(R.id.diq_record).performClick();
        // The redeemed tab holds two rows.
        awaitCount(2);
        activity.findViewById(R.id.diq_all).performClick();
        awaitCount(3);
        scrollToBottom();
        // Paging resumes on the all tab even though that tab had reached its end before.
        awaitCount(6);
    }

    @Test
    public void redeemedTabAndPullToRefresh() throws Exception {
        activity.findViewById(R.id.diq_record).performClick();
        // The list hears of the emptied tab before its first page comes back.
        assertEquals(0, list.getCount());
        awaitCount(2);
        View first = row(0);
        assertEquals("满6减2", text(first, R.id.item_djq_number));
        // Redeemed rows show an expiry date instead of days left, and they have their own badges.
        assertEquals("有效期至：2026-11-30", text(first, R.id.item_djq_time));
        assertEquals(R.drawable.yi2, badge(first));
        assertEquals("余额10元", text(row(1), R.id.item_djq_min));
        assertEquals(R.drawable.y1, badge(row(1)));

        activity.findViewById(R.id.diq_all).performClick();
        awaitCount(3);
        scrollToBottom();
        awaitCount(6);
        // Pull-to-refresh empties the list and loads page 1 again, and paging starts over.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh();
        awaitCount(3);
        // Page 1 is back in row 0, and the next scroll loads page 2 again.
        assertEquals("满10减5", text(row(0), R.id.item_djq_number));
        scrollToBottom();
        awaitCount(6);
    }

    @Test
    public void rowClickOpensDetails() throws Exception {
        // Tapping row 1 of the all tab opens the details of that voucher.
        list.performItemClick(row(1), 1, 1);
        View details = openedDetails();
        assertEquals("满20减8", text(details, R.id.djq_details_name));
        assertEquals("Garlavik", text(details, R.id.djq_details_game));
        // The details show the voucher's amount in yuan and its minimum spend.
        assertEquals("8元", text(details, R.id.djq_details_money));
        assertEquals("满20元使用", text(details, R.id.djq_details_condition));
        assertEquals("有效期至：2026-12-20", text(details, R.id.djq_details_time));

        activity.findViewById(R.id.diq_record).performClick();
        awaitCount(2);
        list.performItemClick(row(1), 1, 1);
        // For a balance voucher, the condition line shows the balance instead of a minimum spend.
        assertEquals("余额10元", text(openedDetails(), R.id.djq_details_condition));
    }

    private View openedDetails() {
        // Checks that the intent targets DjqDetailsActivity, then builds that activity from it and
        // returns its whole window for lookups.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DjqDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DjqDetailsActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    @Test
    public void helpShowsInstructionsAndGoesBack() {
        DjqHelpActivity help = Robolectric.buildActivity(DjqHelpActivity.class).setup().get();
        ListView rows = help.findViewById(R.id.rv_help);
        // Four instruction rows.
        assertEquals(4, rows.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
            String name = "instructions_for_use" + (i + 1);
            // Each row's text and background color come from resources named by the row's 1-based
            // index, e.g. position 0 uses the names ending in 1.
            assertEquals(help.getString(MResource.getIdByName(help, "string", "djq_help_tv_" + name)), row.getText().toString());
            assertEquals(help.getColor(MResource.getIdByName(help, "color", name)), ((ColorDrawable) row.getBackground()).getColor());
        }
        // The back icon finishes the screen.
        help.findViewById(R.id.iv_back).performClick();
        assertTrue(help.isFinishing());

        DjqHelpActivity help2 = Robolectric.buildActivity(DjqHelpActivity.class).setup().get();
        // A second instance checks that the back key finishes it too.
        help2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help2.isFinishing());
    }
}
