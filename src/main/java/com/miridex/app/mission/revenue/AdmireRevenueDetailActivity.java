/*
 * Shows one admire revenue record. onCreate binds the title bar and eight detail text views, then
 * loadData shows a loading dialog and sends a GET to /admire/revenue_detail with uid, token and
 * the alid extra from the launching intent. The response handler parses the body with fastjson
 * into AdmireRevenueDetailObject, copies data.content into the views and then closes the dialog. A
 * network error, an empty body, a parse failure, a non-zero errno or missing data each hide the
 * loading dialog and show the loading-failed dialog instead. The views must be bound before
 * loadData runs, because the handler writes straight into the fields.
 */
package com.miridex.app.mission.revenue;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.mission.revenue.bean.AdmireRevenueDetailObject;
import com.miridex.app.mission.revenue.bean.AdmireRevenueObject;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AdmireRevenueDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView amountTextView;

    private TextView accountTextView;

    private TextView wechatAccountTextView;

    private TextView titleTextView;

    private TextView nickNameTextView;

    private TextView timestampTextView;

    private TextView paymentTypeTextView;

    private TextView tradeNumberTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admire_revenue_detail);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);

        // This local shadows the field of the same name: it is the title-bar label, while the
        // field, assigned through this. below, holds the record's title.
        TextView titleTextView = (TextView) findViewById(R.id.tv_titlebar_title);
        titleTextView.setText("赞赏收入");

        amountTextView = (TextView) findViewById(R.id.admire_revenue_detail_amount_text_view);
        accountTextView = (TextView) findViewById(R.id.admire_revenue_detail_account_text_view);
        wechatAccountTextView = (TextView) findViewById(R.id.admire_revenue_detail_wechat_account_text_view);
        this.titleTextView = (TextView) findViewById(R.id.admire_revenue_detail_title_text_view);
        nickNameTextView = (TextView) findViewById(R.id.admire_revenue_detail_nick_name_text_view);
        timestampTextView = (TextView) findViewById(R.id.admire_revenue_detail_timestamp_text_view);
        paymentTypeTextView = (TextView) findViewById(R.id.admire_revenue_detail_payment_type_text_view);
        tradeNumberTextView = (TextView) findViewById(R.id.admire_revenue_detail_trade_number_text_view);

        // Called last so every field the response handler writes to is already bound.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back: {
                finish();
            }
            break;
        }
    }

    private void loadData() {
        showLoadingDialog();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        // The host constant is set as an already-encoded authority, and the fixed path selects the
        // detail endpoint.
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/admire/revenue_detail");

        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        // getStringExtra returns null when the caller did not supply alid, and that null goes into
        // the parameter map as is.
        params.put("alid", getIntent().getStringExtra("alid"));

        HttpUtil.newGet(builder.build().toString(), params, admireRevenueDetailRequestHandler);
    }

    /**
     * Built when the activity is constructed; as an anonymous inner class it reaches the outer
     * activity's views and dialog methods directly.
     */
    private AsyncHttpResponseHandler admireRevenueDetailRequestHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The network-error path also shows a toast, which the other failure paths below do
            // not.
            Toast.makeText(AdmireRevenueDetailActivity.this, "获取赞赏数据失败。", Toast.LENGTH_SHORT).show();
            hideLoadingDialog();
            showLoadingFailedDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString == null || responseString.length() == 0) {
                hideLoadingDialog();
                showLoadingFailedDialog();
                return;
            }

            // Starts as null so that a JSONException caught below falls through to the same error
            // branch as a non-zero errno or missing data.
            AdmireRevenueDetailObject object = null;

            try {
                object = JSONObject.parseObject(responseString, AdmireRevenueDetailObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object == null || object.errno != 0 || object.data == null) {
                hideLoadingDialog();
                showLoadingFailedDialog();
                return;
            }

            // Only data is checked for null above; content is read from it without a further
            // check.
            final AdmireRevenueObject admireRevenue = object.data.content;

            amountTextView.setText(admireRevenue.totle_price);
            accountTextView.setText(admireRevenue.oa_nick_name);
            wechatAccountTextView.setText(admireRevenue.ofc_account);
            titleTextView.setText(admireRevenue.title);
            nickNameTextView.setText(admireRevenue.nick_name);
            // The multiplication uses a long literal, so it is done in long arithmetic whatever
            // ctime's type; for example 1500000000 becomes 1500000000000 before
            // DateUtils.passedTime formats it.
            timestampTextView.setText(DateUtils.passedTime(admireRevenue.ctime * 1000L));
            paymentTypeTextView.setText(admireRevenue.pay_mode);
            tradeNumberTextView.setText(admireRevenue.pay_number);

            // On success the dialog is hidden only after every view has been filled.
            hideLoadingDialog();
        }
    };
}
