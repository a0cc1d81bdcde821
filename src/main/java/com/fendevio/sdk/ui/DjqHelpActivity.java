/*
 * Shows a fixed help screen listing four voucher usage instructions, with the back icon and the
 * hardware back key both leaving through JumpUtil.back. onCreate requests the orientation first,
 * then sets the layout, finds the views and fills the list, in that order because the list setup
 * needs lvHelp. Rows come from string resources, not from the network.
 */
package com.fendevio.sdk.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.adapter.DjqHelpAdapter2;
import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.JumpUtil;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class DjqHelpActivity extends FragmentActivity implements View.OnClickListener, DjqHelpAdapter2.OnDjqHelpListener {
    ListView lvHelp;
    DjqHelpAdapter2 adapter;
    ImageView ivBack;
    List<GongLueResult.ListsBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the layout is set; direction "1" gives landscape, "2" portrait, and any
        // other value leaves the default.
        setDirection();
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_djq_help"));
        initView();
        initListView();
    }

    private void initListView() {

        list = new ArrayList<>();
        // The list is filled before the adapter is built, so the adapter starts with all four
        // entries.
        setData(list);
        adapter = new DjqHelpAdapter2(this, list, this);
        lvHelp.setAdapter(adapter);
    }

    private void initView() {
        lvHelp = findViewById(MResource.getIdByName(this, "id", "rv_help"));
        ivBack = findViewById(MResource.getIdByName(this, "id", "iv_back"));
        ivBack.setOnClickListener(this);
    }

    private void setData(List<GongLueResult.ListsBean> list) {
        GongLueResult.ListsBean bean1 = new GongLueResult.ListsBean();
        GongLueResult.ListsBean bean2 = new GongLueResult.ListsBean();
        GongLueResult.ListsBean bean3 = new GongLueResult.ListsBean();
        GongLueResult.ListsBean bean4 = new GongLueResult.ListsBean();
        // The color field carries the instruction text loaded from string resources.
        bean1.setColor(getString(MResource.getIdByName(this, "string", "djq_help_tv_instructions_for_use1")));
        bean2.setColor(getString(MResource.getIdByName(this, "string", "djq_help_tv_instructions_for_use2")));
        bean3.setColor(getString(MResource.getIdByName(this, "string", "djq_help_tv_instructions_for_use3")));
        bean4.setColor(getString(MResource.getIdByName(this, "string", "djq_help_tv_instructions_for_use4")));

        // Colorbg carries a resource name string, not text, one per entry.
        bean1.setColorbg("instructions_for_use1");
        bean2.setColorbg("instructions_for_use2");
        bean3.setColorbg("instructions_for_use3");
        bean4.setColorbg("instructions_for_use4");

        list.add(bean1);
        list.add(bean2);
        list.add(bean3);
        list.add(bean4);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ivBack.getId()) JumpUtil.back(this);
    }

    /**
     * Row taps from the adapter are accepted but do nothing.
     */
    @Override
    public void itemClick(GongLueResult.ListsBean bean) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JumpUtil.back(this);
            // Returning false without calling super means the back key is handled only by
            // JumpUtil.back; other keys get the default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDirection() {
        if ("1".equals(WancmsSDKAppService.direction)) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("2".equals(WancmsSDKAppService.direction)) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
