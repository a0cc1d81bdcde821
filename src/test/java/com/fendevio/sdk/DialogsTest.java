/*
 * Robolectric tests of the SDK's dialogs and two custom widgets on a bare FragmentActivity. show
 * attaches an optional isForce argument and adds the fragment under a tag built from that
 * argument. It then flushes the transaction and the main looper, so getDialog returns a built
 * Dialog. Listener calls are recorded as strings in calls, and each test compares their order.
 */
package com.fendevio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevio.sdk.widget.CustomRoundAngleImageView;
import com.fendevio.sdk.widget.MarqueeText;
import com.fendevio.sdk.widget.dialog.FloatDialog;
import com.fendevio.sdk.widget.dialog.NonageDialog;
import com.fendevio.sdk.widget.dialog.RealNameDialog;
import com.fendevio.sdk.widget.dialog.RealNameDialog2;
import com.garlavik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private FragmentActivity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Shared by both real-name forms; it records the name and id joined by a bar, or the word
     * cancel.
     */
    private final RealNameDialog.RealNameListener realName = new RealNameDialog.RealNameListener() {
        public void submit(String name, String id) { calls.add(name + "|" + id); }
        public void cancel() { calls.add("cancel"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Dialog show(DialogFragment dialog, String isForce) {
        if (isForce != null) {
            Bundle bundle = new Bundle();
            bundle.putString("isForce", isForce);
            dialog.setArguments(bundle);
        }
        // The tag includes isForce, e.g. "dialog1", or "dialognull" when none is given.
        dialog.show(activity.getSupportFragmentManager(), "dialog" + isForce);
        // Executing pending transactions creates the dialog now; without this step, getDialog
        // would still be null.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return dialog.getDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void floatDialogForwardsButtonsAndStaysUntilDismissed() {
        FloatDialog floatDialog = new FloatDialog();
        floatDialog.setConfirmListener(new FloatDialog.FloatListener() {
            public void determine() { calls.add("determine"); }
            public void cancel() { calls.add("cancel"); }
        });
        Dialog dialog = show(floatDialog, null);
        click(dialog, R.id.dialog_determine);
        click(dialog, R.id.dialog_cancel);
        assertEquals(Arrays.asList("determine", "cancel"), calls);
        // Neither button dismisses the float dialog; only dismissDialog closes it.
        assertTrue(dialog.isShowing());
        floatDialog.dismissDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nonageSubmitClosesUnlessForced() {
        NonageDialog nonage = new NonageDialog();
        nonage.setConfirmListener(() -> calls.add("submit"));
        Dialog dialog = show(nonage, null);
        click(dialog, R.id.nonage_tv_submit);
        assertEquals(Arrays.asList("submit"), calls);
        // Submit calls the listener once and closes the dialog.
        assertFalse(dialog.isShowing());
        // isForce "1" removes the submit button entirely (GONE); "0" leaves it visible.
        assertEquals(View.GONE, show(new NonageDialog(), "1").findViewById(R.id.nonage_tv_submit).getVisibility());
        assertEquals(View.VISIBLE, show(new NonageDialog(), "0").findViewById(R.id.nonage_tv_submit).getVisibility());
    }

    @Test
    public void realNameDialogsSubmitTrimmedAndCancel() {
        RealNameDialog fragment = new RealNameDialog();
        fragment.setConfirmListener(realName);
        checkRealNameForm(show(fragment, null));
        // A forced real-name dialog hides its cancel icon but keeps the icon's space (INVISIBLE).
        assertEquals(View.INVISIBLE, show(new RealNameDialog(), "1").findViewById(R.id.real_name_iv_cancel).getVisibility());

        calls.clear();
        // The second form is a plain Dialog given an activity and the listener directly, and it
        // passes the same checks.
        RealNameDialog2 dialog2 = new RealNameDialog2(Robolectric.buildActivity(Activity.class).setup().get(), realName);
        dialog2.show();
        checkRealNameForm(dialog2);
    }

    private void checkRealNameForm(Dialog dialog) {
        CharSequence prompt = ((TextView) dialog.findViewById(R.id.real_name_tv_prompt)).getText();
        // The prompt is rendered markup: no tag characters remain, and exactly one colored span is
        // left.
        assertFalse(prompt.toString().contains("<"));
        assertEquals(1, ((Spanned) prompt).getSpans(0, prompt.length(), ForegroundColorSpan.class).length);
        ((EditText) dialog.findViewById(R.id.real_name_et_name)).setText(" 张三 ");
        ((EditText) dialog.findViewById(R.id.real_name_et_id)).setText(" 110101200001011234\n");
        // The inputs carry surrounding spaces and a trailing newline. The listener receives both
        // values trimmed, and submitting leaves the form open.
        click(dialog, R.id.real_name_tv_submit);
        assertTrue(dialog.isShowing());
        // Cancel reports once and closes the form.
        click(dialog, R.id.real_name_iv_cancel);
        assertEquals(Arrays.asList("张三|110101200001011234", "cancel"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundTopCornersAndMarqueeFocus() {
        // Native graphics mode makes draw produce real pixels, so the corner rounding can be
        // checked.
        CustomRoundAngleImageView image = new CustomRoundAngleImageView(activity);
        image.setImageDrawable(new ColorDrawable(0x80FF0000));
        image.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // The top-left corner is clipped to transparent while the bottom-left pixel keeps the
        // drawable's 0x80 alpha, so only the top corners are rounded.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(0x80, Color.alpha(bitmap.getPixel(0, 39)));
        // The marquee text reports focus right after it is created, with no focus requested.
        assertTrue(new MarqueeText(activity).isFocused());
    }
}
