/*
 * An AlertDialog version of the name and ID form, using the dialog_real_names layout and
 * RealNameDialog.RealNameListener, with the listener given to the constructor or replaced later.
 * onCreate sets the content and only then calls init, because findViewById searches the content
 * view that setContentView installs. Submit hands over the trimmed texts without dismissing. The
 * close icon calls cancel and then dismisses, and it is always present here. onStart sizes the
 * window to 50% of the screen width in landscape and 80% in portrait.
 */
package com.fendevio.sdk.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

public class RealNameDialog2 extends AlertDialog {
    RealNameDialog.RealNameListener listener;
    TextView real_name_tv_submit,real_name_tv_prompt;
    EditText real_name_et_name,real_name_et_id;
    ImageView real_name_iv_cancel;
    /**
     * Used for inflating the layout and for looking up resource ids by name.
     */
    private Context context;
    public RealNameDialog2(Context context,RealNameDialog.RealNameListener listener) {
        super(context);
        this.context=context;
        this.listener=listener;
    }

    private void init() {
        real_name_tv_submit = findViewById(MResource.getIdByName(context, "id", "real_name_tv_submit"));
        real_name_tv_prompt =  findViewById(MResource.getIdByName(context, "id","real_name_tv_prompt"));
        real_name_et_name =  findViewById(MResource.getIdByName(context, "id", "real_name_et_name"));
        real_name_et_id =  findViewById(MResource.getIdByName(context, "id","real_name_et_id"));
        real_name_iv_cancel =  findViewById(MResource.getIdByName(context, "id","real_name_iv_cancel"));

        real_name_tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    String name= real_name_et_name.getText().toString().trim();
                    String id= real_name_et_id.getText().toString().trim();
                    // The dialog stays open, so the listener must dismiss it once the input is
                    // accepted.
                    listener.submit(name,id);
            }
        });
        real_name_iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
                dismiss();
            }
        });
        real_name_tv_prompt.setText(Html.fromHtml(context.getString(MResource.getIdByName(getContext(),"string","dialog_real_name_tv_prompt"))));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's layout_ size attributes are dropped; onStart sets
        // the window size instead.
        setContentView(LayoutInflater.from(context).inflate( MResource.getIdByName(context,"layout","dialog_real_names"), null));

        init();
        // 允许AlertDialog中的EditText弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Checked each time the dialog starts, so the size matches the orientation at the moment
        // it is shown.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getWindow().setLayout((int) (dm.widthPixels * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {// 竖屏
            getWindow().setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setConfirmListener(RealNameDialog.RealNameListener listener) {
        this.listener = listener;
    }
}
