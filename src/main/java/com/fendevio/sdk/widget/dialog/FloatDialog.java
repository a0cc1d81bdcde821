/*
 * Shows a two-button confirm layout, found by name through MResource, inside an AlertDialog hosted
 * by this DialogFragment. onCreateDialog inflates the layout and wires the buttons to the
 * FloatListener given through setConfirmListener. onCreateView then hides the title, makes the
 * background transparent and blocks outside touches and the back key. The buttons never dismiss
 * the dialog; the listener or caller must call dismissDialog.
 */
package com.fendevio.sdk.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fendevio.sdk.util.MResource;

public class FloatDialog extends DialogFragment {

    /**
     * Must be set through setConfirmListener before either button is tapped, because both click
     * handlers call it without a null check.
     */
    FloatListener listener;

    private void initData(View view) {
        view.findViewById(MResource.getIdByName(getContext(), "id", "dialog_determine")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.determine();
            }
        });
        view.findViewById(MResource.getIdByName(getContext(), "id", "dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancel();
            }
        });
    }

    /**
     * Dismisses only while the host activity exists and is not finishing. The state-loss variant
     * avoids an exception when the dismiss comes after the activity state has been saved.
     */
    public void dismissDialog() {
        if (getActivity() != null && !getActivity().isFinishing())
            super.dismissAllowingStateLoss();
    }

    public interface FloatListener {

        void determine();

        void cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(MResource.getIdByName(getContext(), "layout", "wancms_dialog_permission2"), null);
        // setCancelable(false) together with the key listener below leaves no system way to close
        // the dialog.
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initData(view);
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up events, so back never closes the
                // dialog. All other keys fall through.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK://按返回键
                        return true;//不执行父类点击事件
                }
                return false;
            }
        });
        // The default returns no view, so the content stays the view that was set on the
        // AlertDialog in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public void setConfirmListener(FloatListener listener) {
        this.listener = listener;
    }


}
