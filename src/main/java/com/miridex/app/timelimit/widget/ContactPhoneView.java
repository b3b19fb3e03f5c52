/*
 * A row that shows one contact entry as its type label, a colon and a number, with an icon that
 * opens a confirmation before dialing. Each constructor inflates the layout and binds the views.
 * setData fills the text and wires the icon, so a tap opens a CallDialog for the number and only
 * its confirm action calls CommonUtils.call.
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

public class ContactPhoneView extends RelativeLayout {

    /**
     * Kept from the constructor because both the dialog and the call need it later, inside click
     * listeners.
     */
    protected Context context;

    protected TextView cellphoneName;

    protected TextView tvCellphoneNum;

    protected ImageView ivCellphone;

    public ContactPhoneView(Context context) {

        super(context);
        this.context = context;
        initView();
    }

    public ContactPhoneView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initView();
    }

    public ContactPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {

        // 导入布局 联系电话
        LayoutInflater.from(getContext()).inflate(R.layout.widget_contact_phone_view, this);

        cellphoneName = (TextView) findViewById(R.id.ceilphone_name);
        tvCellphoneNum = (TextView) findViewById(R.id.tv_ceilphone_num);
        ivCellphone = (ImageView) findViewById(R.id.iv_ceilphone);

    }

    /**
     * infoObject must not be null. A new CallDialog is built on every tap, and the number is read
     * from infoObject when the tap happens.
     */
    public void setData(final ContactUsModel.InfoObject infoObject) {

        cellphoneName.setText(infoObject.conType+":");
        tvCellphoneNum.setText(infoObject.contact);

        ivCellphone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                CallDialog callDialog = new CallDialog(context, infoObject.contact, new CallDialog.ClickConfirmListenerInterface() {

                    @Override
                    public void doConfirm() {

                        CommonUtils.call(context, infoObject.contact);

                    }
                });
                callDialog.show();

            }
        });

    }
}
