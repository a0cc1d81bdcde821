package com.fendevio.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/** A screen built from a layout, handed to the activity that hosts it. */
public abstract class BaseView implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected View content_view;

    public abstract View getContentView();
}
