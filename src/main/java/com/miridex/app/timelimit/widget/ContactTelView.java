/*
 * Same shape as the phone row but with its own layout and ids: the type label with a colon, the
 * number, and an icon whose tap shows a CallDialog. Dialing through CommonUtils.call happens only
 * from the dialog's confirm.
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

public class ContactTelView extends RelativeLayout {

    /**
     * The constructor's context is kept for the CallDialog and the call, both made later inside
     * click listeners.
     */
    private Context context;

    protected TextView telName;

    protected TextView tvTelNum;

    protected ImageView ivTel;

    public ContactTelView(Context context) {

        super(context);

        this.context = context;
        initView();
    }

    public ContactTelView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initView();
    }

    public ContactTelView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {

        // 导入布局 联系电话
        LayoutInflater.from(getContext()).inflate(R.layout.widget_contact_tel_view, this);

        telName = (TextView) findViewById(R.id.tel_name);
        tvTelNum = (TextView) findViewById(R.id.tv_tel_num);
        ivTel = (ImageView) findViewById(R.id.iv_tel);

    }

    /**
     * Requires a non-null infoObject. Calling it again replaces the texts and the icon's listener,
     * so the latest entry is the one dialed.
     */
    public void setData(final ContactUsModel.InfoObject infoObject) {

        telName.setText(infoObject.conType+":");
        tvTelNum.setText(infoObject.contact);

        ivTel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                CallDialog callDialog = new CallDialog(context, infoObject.contact, new CallDialog.ClickConfirmListenerInterface() {

                    @Override
                    public void doConfirm() {

                        // Runs only from the dialog's confirm callback, using the context given to
                        // this view's constructor.
                        CommonUtils.call(context, infoObject.contact);

                    }
                });
                callDialog.show();

            }
        });

    }
}
