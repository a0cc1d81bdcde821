/*
 * Collects a name and an ID number in a DialogFragment built from the dialog_real_name layout.
 * Submit passes both trimmed texts to RealNameListener.submit but does not dismiss, so the caller
 * decides when to call dismissDialog. The close icon calls cancel and then dismisses. When the
 * arguments hold isForce "1", the close icon is made invisible. Since the dialog is also not
 * cancelable and back is consumed, the user then cannot leave until the caller dismisses it. Width
 * is half the screen width in landscape and 80% in portrait; it is set in onStart and again on
 * rotation.
 */
package com.fendevio.sdk.widget.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

public class RealNameDialog extends DialogFragment {
    RealNameListener listener;
    TextView real_name_tv_prompt;
    EditText real_name_et_name,real_name_et_id;
    ImageView real_name_iv_cancel;
    /**
     * Keeps the value read from the arguments. It stays null when no arguments were supplied.
     */
    String isForce;
    private void initView(View view) {
        real_name_tv_prompt=view.findViewById(MResource.getIdByName(getContext(),"id","real_name_tv_prompt"));
        real_name_et_name=view.findViewById(MResource.getIdByName(getContext(),"id","real_name_et_name"));
        real_name_et_id=view.findViewById(MResource.getIdByName(getContext(),"id","real_name_et_id"));
        real_name_iv_cancel=view.findViewById(MResource.getIdByName(getContext(),"id","real_name_iv_cancel"));
        View real_name_tv_submit = view.findViewById(MResource.getIdByName(getContext(), "id", "real_name_tv_submit"));
        real_name_tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed texts are passed on, so an empty or blank field arrives as "" rather
                // than null, and the listener must validate it.
                String name= real_name_et_name.getText().toString().trim();
                String id= real_name_et_id.getText().toString().trim();
                listener.submit(name,id);
            }
        });
        real_name_iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancel();
                dismissDialog();
            }
        });
        // The prompt string is parsed as HTML, so markup inside the string resource shows up as
        // formatting.
        real_name_tv_prompt.setText(Html.fromHtml(getString(MResource.getIdByName(getContext(),"string","dialog_real_name_tv_prompt"))));
        Bundle bundle = getArguments();
        // With no arguments the close icon keeps the visibility set in the layout.
        if (bundle != null) {
            isForce = bundle.getString(REAL_NAME_DIALOG_FORCE_KEY);
            if("1".equals(isForce)){
                // INVISIBLE rather than GONE, so the icon still takes its space and the layout
                // does not shift.
                real_name_iv_cancel.setVisibility(View.INVISIBLE);
            }else{
                real_name_iv_cancel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void dismissDialog() {
        if (getActivity() != null && !getActivity().isFinishing())
            super.dismissAllowingStateLoss();
    }

    public interface RealNameListener {
        void submit(String name,String id);
        void cancel();

    }

    public static final String REAL_NAME_DIALOG_FORCE_KEY = "isForce";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            // For example, a screen width of 1920 px in landscape gives 960 px, and a width of
            // 1080 px in portrait gives 864 px.
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {// 竖屏
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "dialog_real_name"), container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A provisional size; onStart replaces it with the percentage width.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
        // The views are looked up in the inflated view directly, because getView() is not set
        // until onCreateView returns.
        initView(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {// 竖屏
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setConfirmListener(RealNameListener listener) {
        this.listener = listener;
    }


}
