/*
 * Shows the details of one ad revenue record. onCreate binds the title bar and eight text views,
 * then loadData sends a GET with the user id, session token and the "olid" extra from the
 * launching Intent. The shared handler parses the reply into AdvRevenueDetailObject and fills the
 * views from data.content. It shows the failure dialog instead when the body is empty or
 * unparsable, when errno is nonzero, or when data or content is missing. The views are bound
 * before loadData is called, so the handler always finds them set.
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
import com.miridex.app.mission.revenue.bean.AdvRevenueDetailObject;
import com.miridex.app.mission.revenue.bean.AdvRevenueObject;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 订单收入详情页面
 *
 */
public class OrderRevenueDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are bound once in onCreate and written only by the success path of the response
     * handler.
     */
    private TextView titleTextView;
    private TextView amountTextView;
    private TextView accountTextView;
    private TextView wechatAccountTextView;
    private TextView nickNameTextView;
    private TextView timestampTextView;
    private TextView paymentTypeTextView;
    private TextView tradeNumberTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_revenue_detail);

        // The back arrow routes to onClick, which finishes the activity.
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("广告收入");

        amountTextView = (TextView)findViewById(R.id.order_revenue_detail_amount_text_view);
        accountTextView = (TextView)findViewById(R.id.order_revenue_detail_account_text_view);
        wechatAccountTextView = (TextView)findViewById(R.id.order_revenue_detail_wechat_account_text_view);
        titleTextView = (TextView)findViewById(R.id.order_revenue_detail_title_text_view);
        nickNameTextView = (TextView)findViewById(R.id.order_revenue_detail_nick_name_text_view);
        timestampTextView = (TextView)findViewById(R.id.order_revenue_detail_timestamp_text_view);
        paymentTypeTextView = (TextView)findViewById(R.id.order_revenue_detail_payment_type_text_view);
        tradeNumberTextView = (TextView)findViewById(R.id.order_revenue_detail_trade_number_text_view);

        // Called last, after every view field is assigned, because the response handler writes
        // into those fields.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back: {
                finish();
                break;
            }
        }
    }

    /**
     * Each outcome in the handler hides the loading dialog shown here. The URL is https plus
     * URLDefine.HUN_WATER_HOST_API plus /advert/revenue_detail, and encodedAuthority uses the host
     * string as given, without escaping.
     */
    private void loadData() {
        showLoadingDialog();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/advert/revenue_detail");

        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("olid", getIntent().getStringExtra("olid"));

        HttpUtil.newGet(builder.build().toString(), params, orderRevenueDetailRequestHandler);
    }

    /**
     * A single handler instance is created with the activity and used for its one request.
     */
    private AsyncHttpResponseHandler orderRevenueDetailRequestHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(OrderRevenueDetailActivity.this, "获取收入数据失败。", Toast.LENGTH_SHORT).show();

            hideLoadingDialog();
            showLoadingFailedDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty body is treated as a failure, but no toast is shown, unlike onFailure.
            if (responseString == null || responseString.length() == 0) {
                hideLoadingDialog();
                showLoadingFailedDialog();

                return;
            }

            AdvRevenueDetailObject result = null;
            // A parse error leaves result null, so the check below routes it to the failure
            // dialog.
            try {
                result = JSONObject.parseObject(responseString, AdvRevenueDetailObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result == null || result.errno != 0 || result.data == null || result.data.content == null) {
                hideLoadingDialog();
                showLoadingFailedDialog();

                return;
            }

            AdvRevenueObject revenue = result.data.content;
            amountTextView.setText(revenue.total_price);
            accountTextView.setText(revenue.oa_nick_name);
            wechatAccountTextView.setText(revenue.ofc_account);
            titleTextView.setText(revenue.title);
            nickNameTextView.setText(revenue.ad_uname);
            // Multiplying by 1000L turns the seconds timestamp into milliseconds in long
            // arithmetic. If ctime is an int, 1500000000 becomes 1500000000000 instead of
            // overflowing.
            timestampTextView.setText(DateUtils.passedTime(revenue.ctime * 1000L));
            paymentTypeTextView.setText(revenue.pay_mode);
            tradeNumberTextView.setText(revenue.pay_id);

            // The loading dialog is hidden before the success dialog is shown, as on the failure
            // paths.
            hideLoadingDialog();
            showLoadingSucceedDialog();
        }
    };
}
