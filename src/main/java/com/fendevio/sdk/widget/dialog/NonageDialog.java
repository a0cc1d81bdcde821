/*
 * Shows the dialog_nonage layout in a DialogFragment with a single submit button, which calls
 * RealNameListener.submit and then dismisses. The dialog cannot be cancelled, the back key is
 * consumed, and it has no title and a transparent background. onCreateView first stretches the
 * width to the screen. onStart, and onConfigurationChanged on rotation, then resize it: in
 * landscape the height is 80% of the screen height and the width wraps, and in portrait both wrap.
 * onStart runs after onCreateView, so its size is the one that holds.
 */
package com.fendevio.sdk.widget.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

public class NonageDialog extends DialogFragment {
    /**
     * Called from the submit click with no null check, so it must be set before the button is
     * tapped.
     */
    RealNameListener listener;

    private void initView(View view) {
        TextView nonage_tv_submit = view.findViewById(MResource.getIdByName(getContext(), "id", "nonage_tv_submit"));
        nonage_tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.submit();
                // submit runs before the dismiss, so the listener acts while the fragment is still
                // attached.
                dismissDialog();
            }
        });
        // isForce "1" hides the submit button, so the dialog then offers no button that closes
        // it. Any other value, or no arguments, keeps the button.
        Bundle bundle = getArguments();
        if (bundle != null && "1".equals(bundle.getString(NONAGE_DIALOG_FORCE_KEY))) {
            nonage_tv_submit.setVisibility(View.GONE);
        }
    }

    public void dismissDialog() {
        if (getActivity() != null && !getActivity().isFinishing())
            super.dismissAllowingStateLoss();
    }

    public interface RealNameListener {

        void submit();
    }

    /**
     * The caller puts "1" under this key in the fragment arguments to hide submit. The same key
     * string is used by RealNameDialog.
     */
    public static final String NONAGE_DIALOG_FORCE_KEY = "isForce";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current screen size so the layout follows rotation. For example, a landscape
        // height of 1080 px gives a dialog height of 864 px, with the cast truncating any
        // fraction.
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (int) (dm.heightPixels * 0.8));
        } else {// 竖屏
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "dialog_nonage"), container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sets the width to the full screen width and keeps the current height. onStart replaces
        // this size later.
        getDialog().getWindow().setLayout(displayMetrics.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getContext(), "style", "MyDialog"));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK://按返回键
                        return true;//不执行父类点击事件
                }
                return false;
            }
        });
        initView(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Hides the status bar while the dialog window is shown.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Uses the orientation in force at start. Later rotations are handled by
        // onConfigurationChanged.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (int) (dm.heightPixels * 0.8));
        } else {// 竖屏
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setConfirmListener(RealNameListener listener) {
        this.listener = listener;
    }


}
