package com.fendevio.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Asks whether to quit the game: quit goes to the listener, cancel only closes the dialog. */
public class SignOutDialog extends AlertDialog {

    public interface OnQuitAppListener {
        void quitApp();
    }

    public SignOutDialog(Context context, final OnQuitAppListener listener) {
        super(context);
        setMessage("确定退出游戏吗？");
        setButton(BUTTON_POSITIVE, "退出", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.quitApp();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
