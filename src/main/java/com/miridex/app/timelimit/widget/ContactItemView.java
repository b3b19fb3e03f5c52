/*
 * A container row that inflates its layout into itself and exposes a split view and the
 * contact-info LinearLayout to subclasses and same-package code.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miridex.app.R;

public class ContactItemView extends LinearLayout {

    protected View split;

    protected LinearLayout llContactInfo;

    public ContactItemView(Context context) {

        super(context);
        initViews();
    }

    public ContactItemView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews();
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this, so both fields are set as soon as the view exists; each is
     * null if the layout lacks its id.
     */
    private void initViews() {

        // 导入布局
        LayoutInflater.from(getContext()).inflate(R.layout.widget_contact_item_view, this);

        split = findViewById(R.id.split);

        llContactInfo = (LinearLayout) findViewById(R.id.ll_contact_info);
    }
}
