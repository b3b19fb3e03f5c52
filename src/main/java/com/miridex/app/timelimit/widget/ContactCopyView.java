/*
 * A row that shows one contact entry as its type label followed by a colon and its value, with an
 * icon that copies the value. Each constructor inflates the layout into the view and binds the
 * three child views, so setData can be called right after construction.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.timelimit.bean.ContactUsModel;
import com.miridex.app.util.CommonUtils;

public class ContactCopyView extends RelativeLayout {

    private Context context;

    protected TextView copyName;

    protected TextView tvCopyNum;

    protected ImageView ivCopy;

    public ContactCopyView(Context context) {

        super(context);
        this.context = context;
        initView();
    }

    public ContactCopyView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
        initView();
    }

    public ContactCopyView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        this.context = context;
        initView();
    }

    private void initView() {

        // 导入布局
        LayoutInflater.from(getContext()).inflate(R.layout.widget_contact_copy_view, this);

        copyName = (TextView) findViewById(R.id.copy_name);
        tvCopyNum = (TextView) findViewById(R.id.tv_copy_num);
        ivCopy = (ImageView) findViewById(R.id.iv_copy);

    }

    /**
     * infoObject must not be null. The click reads infoObject.contact when tapped, so the copied
     * text is the object's value at tap time.
     */
    public void setData(final ContactUsModel.InfoObject infoObject) {

        copyName.setText(infoObject.conType+":");
        tvCopyNum.setText(infoObject.contact);

        ivCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the contact value is passed to CommonUtils.copy; the type label is not
                // included.
                CommonUtils.copy(infoObject.contact);

            }
        });

    }
}
