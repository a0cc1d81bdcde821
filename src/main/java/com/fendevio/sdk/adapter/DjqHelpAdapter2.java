/*
 * Backs a list of help rows from GongLueResult beans. Each row is a padded TextView built in code,
 * not inflated from a layout. The list passed in is used as it is, so its size and order are what
 * the list shows. A click hands that row's bean to the single listener given at construction.
 */
package com.fendevio.sdk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevio.sdk.domain.GongLueResult;
import com.fendevio.sdk.util.DimensionUtil;
import com.fendevio.sdk.util.MResource;

import java.util.List;

/**
 * One TextView row per bean: getColor() is its text and getColorbg() names the colour resource
 * of its background. A row click goes to the listener.
 */
public class DjqHelpAdapter2 extends BaseAdapter {
    private Context context;
    private List<GongLueResult.ListsBean> list;
    private OnDjqHelpListener listener;

    public DjqHelpAdapter2(Context context, List<GongLueResult.ListsBean> list, OnDjqHelpListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = DimensionUtil.dip2px(context, 12);
        view.setPadding(padding, padding, padding, padding);
        final GongLueResult.ListsBean bean = list.get(position);
        view.setText(bean.getColor());
        // The colour id comes from passing "color" and getColorbg() to MResource.getIdByName, and
        // ContextCompat turns that id into a colour value.
        view.setBackgroundColor(ContextCompat.getColor(context, MResource.getIdByName(context, "color", bean.getColorbg())));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check is made here, so a listener must be given at construction.
                listener.itemClick(bean);
            }
        });
        return view;
    }

    public interface OnDjqHelpListener {
        void itemClick(GongLueResult.ListsBean bean);
    }
}
