/*
 * Shows one order mission, fetched by its clid, and lets a user of role 2 reject it or accept it
 * with a chosen discount. onCreate reads the clid and finishes at once if it is absent. It then
 * sets the title and hides sections by order type and role, binds the views, and calls loadOrder.
 * The fetched JSON arrives in orderMissionDetailRequestHandler, which fills the views. rejectOrder
 * and acceptOrder both post to rejectOrAcceptOrderHandler, which reads the shared accept flag to
 * pick its message and finishes with RESULT_OK on success. Subclasses supply getOrderType, which
 * picks the titles and the load-failure messages.
 */
package com.miridex.app.mission.order;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.mission.order.bean.OrderDetailObject;
import com.miridex.app.mission.order.bean.OrderObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

/**
 * @description 抢购或询购任务详情
 */
public abstract class OrderMissionDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extra key for the order id. onCreate finishes the screen if this extra is missing or
     * empty, and every request sends it as clid.
     */
    public static final String PARAM_CLID = "clid";
    /**
     * Boolean intent extra. The operations view is shown only when this is true and the role is 2.
     */
    public static final String PARAM_SHOW_OPERATIONS_VIEW = "show_operations_view";

    private ImageView avatarImageView;

    private TextView nickNameTextView;

    private TextView accountTextView;

    private TextView orderTimeTextView;

    private TextView advertisePriceTextView;

    private TextView originalPriceTextView;

    private TextView advertisePlaceTextView;

    private TextView advertiseTimeTextView;

    private WebView advertiseWebView;

    /**
     * Panel of discount checkboxes. The accept button shows it, and the cancel and ok buttons hide
     * it.
     */
    private View discountView;

    private String clid;

    /**
     * The amount of the last checked discount box, sent by acceptOrder. It stays 0 if no box is
     * ever checked.
     */
    private int discount = 0;

    /**
     * rejectOrder and acceptOrder set this before posting, so the shared response handler knows
     * which action finished.
     */
    private boolean accept;

    private double adPrice; // 广告标价

    /**
     * Handles the detail GET. Every failure path hides the loading dialog and shows the failure
     * dialog; success binds the order to the views and shows the success dialog.
     */
    private AsyncHttpResponseHandler orderMissionDetailRequestHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideLoadingDialog();
            showLoadingFailedDialog();
            // Order type 0 gets the consult-order message; any other type gets the other message.
            if (getOrderType() == 0) {
                Toast.makeText(OrderMissionDetailActivity.this, "获取询购数据失败。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderMissionDetailActivity.this, "获取抢购数据失败。", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty body counts as a failure, the same as a network error.
            if (responseString == null || responseString.length() == 0) {
                hideLoadingDialog();
                showLoadingFailedDialog();
                return;
            }
            OrderDetailObject result = null;
            // A parse error is printed and leaves result null, so it falls into the failure branch
            // below.
            try {
                result = JSONObject.parseObject(responseString, OrderDetailObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A non-zero errno or a missing data object also counts as failure.
            if (result == null || result.errno != 0 || result.data == null) {
                hideLoadingDialog();
                showLoadingFailedDialog();
                return;
            }
            OrderObject order = result.data.content;
            ImageLoaderUtil.updateImage(avatarImageView, order.pic, R.drawable.user_default);
            nickNameTextView.setText(order.oa_nick_name);
            accountTextView.setText("微信号：" + order.ofc_account);
            // Converts seconds to milliseconds. The long literal keeps the product in long
            // arithmetic even if ctime is an int. For example, 1500000000 × 1000 = 1.5e12, which
            // is past the int range.
            orderTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.ctime * 1000L)));
            adPrice = order.ad_price;
            advertisePriceTextView.setText(Double.toString(order.ad_price));
            originalPriceTextView.setText(Double.toString(order.original_price));
            // ORs in the strike-through flag so the view's other paint flags are kept.
            originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            advertisePlaceTextView.setText(order.location);
            // Joins the day and the hours with one space. For example, "Mon" and "10:00" become
            // "Mon 10:00".
            advertiseTimeTextView.setText(String.format(Locale.getDefault(), "%s %s", order.show_day, order.show_hours));
            // UTF-8 is set both as the default encoding and in the MIME type given to loadData, so
            // the article HTML's non-ASCII text is read as UTF-8.
            advertiseWebView.getSettings().setDefaultTextEncodingName("utf-8");
            advertiseWebView.loadData(order.art_content, "text/html; charset=utf-8", "utf-8");
            hideLoadingDialog();
            showLoadingSucceedDialog();
        }
    };

    /**
     * Shared by reject and accept. The accept field tells the two apart when a response arrives.
     */
    private AsyncHttpResponseHandler rejectOrAcceptOrderHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A network failure only shows a toast. The screen stays open, so the user can try
            // again.
            Toast.makeText(OrderMissionDetailActivity.this, "操作失败。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString == null || responseString.length() == 0) {
                // An empty body is ignored: there is no toast, and the screen stays open.
                return;
            }
            BaseObject result = null;
            try {
                result = JSONObject.parseObject(responseString, BaseObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On success, RESULT_OK is set before finish, so the screen that started this one
            // learns the order was handled.
            if (result != null && result.errno == 0) {
                if (accept) {
                    Toast.makeText(OrderMissionDetailActivity.this, "已接单。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderMissionDetailActivity.this, "已拒绝。", Toast.LENGTH_SHORT).show();
                }
                setResult(RESULT_OK);
                finish();
            } else {
                // The server's errmsg is shown only when it is non-empty.
                if (result != null && result.errmsg != null && result.errmsg.length() > 0) {
                    Toast.makeText(OrderMissionDetailActivity.this, result.errmsg, Toast.LENGTH_SHORT).show();
                }
                // -499: session token is no longer valid
                if (result != null && result.errno == -499) {
                    // Clears the account and opens login. finish then drops this screen so it does
                    // not stay on the back stack.
                    AccountManager.getInstance().logout(OrderMissionDetailActivity.this);
                    AccountManager.getInstance().gotoLogin(OrderMissionDetailActivity.this);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing can be loaded without a clid, so the screen closes before any layout is set.
        clid = getIntent().getStringExtra(PARAM_CLID);
        if (clid == null || clid.length() == 0) {
            finish();
            return;
        }
        // The role defaults to 1 when there is no user data. That hides the owner information and
        // keeps the operations view hidden.
        int role = 1;
        if (AccountManager.getInstance().getUserData() != null) {
            role = AccountManager.getInstance().getUserData().type;
        }
        setContentView(R.layout.activity_order_mission_detail);

        // Title bar.
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this); //返回
        // Role 2 gets the detail titles and role 1 the feedback titles. Any other role or order
        // type keeps the layout's default title.
        if (getOrderType() == 0) {
            if (role == 2) {
                ((TextView) findViewById(R.id.tv_titlebar_title)).setText("询购详情");
            } else if (role == 1) {
                ((TextView) findViewById(R.id.tv_titlebar_title)).setText("询购反馈");
            }
        } else if (getOrderType() == 1) {
            if (role == 2) {
                ((TextView) findViewById(R.id.tv_titlebar_title)).setText("抢购详情");
            } else if (role == 1) {
                ((TextView) findViewById(R.id.tv_titlebar_title)).setText("抢购反馈");
            }
        }
        // Role 1 never sees the advertise owner information section.
        if (role == 1) {
            findViewById(R.id.order_mission_detail_advertise_owner_information_view).setVisibility(View.GONE);
        }

        // Information view.
        avatarImageView = (ImageView) findViewById(R.id.order_mission_detail_avatar_image_view);
        nickNameTextView = (TextView) findViewById(R.id.order_mission_detail_nick_name_text_view);
        accountTextView = (TextView) findViewById(R.id.order_mission_detail_account_text_view);
        orderTimeTextView = (TextView) findViewById(R.id.order_mission_detail_order_time_text_view);
        advertisePriceTextView = (TextView) findViewById(R.id.order_mission_detail_advertise_price_text_view);
        originalPriceTextView = (TextView) findViewById(R.id.order_mission_detail_original_price_text_view);
        advertisePlaceTextView = (TextView) findViewById(R.id.order_mission_detail_advertise_place_text_view);
        advertiseTimeTextView = (TextView) findViewById(R.id.order_mission_detail_advertise_time_text_view);
        advertiseWebView = (WebView) findViewById(R.id.order_mission_detail_advertise_web_view);

        // Media owner operations view.
        discountView = findViewById(R.id.order_mission_detail_discount_view);
        ((CompoundButton) findViewById(R.id.order_mission_detail_discount_view_0_checkbox)).setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.order_mission_detail_discount_view_500_checkbox)).setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.order_mission_detail_discount_view_800_checkbox)).setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.order_mission_detail_discount_view_1000_checkbox)).setOnCheckedChangeListener(this);
        findViewById(R.id.order_mission_detail_discount_view_cancel_button).setOnClickListener(this);
        findViewById(R.id.order_mission_detail_discount_view_ok_button).setOnClickListener(this);
        // Both conditions are needed: a role-2 user opened without the extra still sees no
        // operations.
        if (role == 2 && getIntent().getBooleanExtra(PARAM_SHOW_OPERATIONS_VIEW, false)) {
            findViewById(R.id.order_mission_detail_media_owner_operations_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.order_mission_detail_media_owner_operations_view).setVisibility(View.GONE);
        }
        findViewById(R.id.order_mission_detail_reject_button).setOnClickListener(this);
        findViewById(R.id.order_mission_detail_accept_button).setOnClickListener(this);

        // Load order mission details from server.
        loadOrder();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click this activity registered itself for: the title back button,
        // reject, accept and the discount panel's two buttons.
        switch (v.getId()) {
            case R.id.order_mission_detail_reject_button:
                rejectOrder();
                break;
            case R.id.order_mission_detail_accept_button:
                // Accept does not post yet. It only opens the discount panel; the panel's ok
                // button sends the request.
                discountView.setVisibility(View.VISIBLE);
                break;
            case R.id.order_mission_detail_discount_view_cancel_button:
                discountView.setVisibility(View.GONE);
                break;
            case R.id.order_mission_detail_discount_view_ok_button:
                // Hides the panel, then sends acceptOrder with whatever discount is currently
                // held.
                discountView.setVisibility(View.GONE);
                acceptOrder();
                break;
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking a box changes the discount. Unchecking leaves the previous value, so the
        // box checked last wins.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.order_mission_detail_discount_view_0_checkbox:
                    discount = 0;
                    break;
                case R.id.order_mission_detail_discount_view_500_checkbox:
                    discount = 500;
                    break;
                case R.id.order_mission_detail_discount_view_800_checkbox:
                    discount = 800;
                    break;
                case R.id.order_mission_detail_discount_view_1000_checkbox:
                    discount = 1000;
                    break;
            }
        }
    }

    /**
     * @return 返回消息类型: <br>
     * 0 询购任务 <br>
     * 1 抢购任务
     */
    public abstract int getOrderType();

    /**
     * 获取抢购订单或询购订单详情
     */
    private void loadOrder() {
        // Each path of orderMissionDetailRequestHandler hides this dialog again.
        showLoadingDialog();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        // The same path is used for both order types; only the clid selects the order.
        builder.encodedPath("/consult/detail");
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("clid", clid);
        // A GET with uid, token and clid as parameters, answered by
        // orderMissionDetailRequestHandler.
        HttpUtil.newGet(builder.build().toString(), params, orderMissionDetailRequestHandler);
    }

    private void rejectOrder() {
        // Set before the request is sent, so the handler shows the reject message.
        accept = false;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        builder.encodedPath("/media_order_manage/reject_consult");
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("clid", clid);
        // A URL-encoded POST with uid, token and clid, answered by the shared handler.
        HttpUtil.newUrlEncodedPost(builder.build().toString(), params, rejectOrAcceptOrderHandler);
    }

    private void acceptOrder() {
        // Set before the request is sent, so the handler shows the accept message.
        accept = true;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        builder.encodedPath("/media_order_manage/accept_consult");
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("clid", clid);
        // Sent as a decimal string. For example, checking the 800 box sends "800", and checking
        // none sends "0".
        params.put("discount", Integer.toString(discount));
        HttpUtil.newUrlEncodedPost(builder.build().toString(), params, rejectOrAcceptOrderHandler);
    }
}
