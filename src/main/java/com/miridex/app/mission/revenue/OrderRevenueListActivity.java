/*
 * Lists ad revenue records under two tabs, settled (tab 1) and unsettled (tab 2), with three
 * totals above the list. Checking a radio button, pulling down and pulling up all call
 * loadRevenueList. A "new" request fetches a fresh list, and a "next" request sends the olid of
 * the last shown item as a cursor. Each request gets a fresh handler stored in a field, and a
 * reply is ignored unless its handler is still the stored one, so only the latest request changes
 * the screen. On success the handler updates the totals and either replaces or extends the
 * adapter's items, according to the reload flag recorded when that request was sent.
 */
package com.miridex.app.mission.revenue;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.mission.revenue.adapter.OrderRevenueListAdapter;
import com.miridex.app.mission.revenue.bean.AdvRevenueListObject;
import com.miridex.app.mission.revenue.bean.AdvRevenueObject;
import com.miridex.app.push.PushManager;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 订单收入列表页面
 *
 */
public class OrderRevenueListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * onCheckedChanged keeps these two buttons mutually exclusive, and their checked state decides
     * which tab a pull refresh loads.
     */
    private RadioButton orderRevenueSettledRadioButton;
    private RadioButton orderRevenueUnsettledRadioButton;

    private TextView availableAmountTextView;
    private TextView alreadyWithdrawAmountTextView;
    private TextView balanceAmountTextView;

    private OrderRevenueListAdapter orderRevenueListAdapter;
    private PullToRefreshListView orderRevenueListView;

    /**
     * Set by every loadRevenueList call and read by the handler to choose between replacing and
     * appending. Replies to older requests are dropped, so the flag applied always belongs to the
     * request whose reply is used.
     */
    private boolean reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_revenue_list);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("广告收入");

        orderRevenueSettledRadioButton = (RadioButton)findViewById(R.id.order_revenue_settled_radio_button);
        orderRevenueSettledRadioButton.setOnCheckedChangeListener(this);
        orderRevenueUnsettledRadioButton = (RadioButton)findViewById(R.id.order_revenue_unsettled_radio_button);
        orderRevenueUnsettledRadioButton.setOnCheckedChangeListener(this);

        availableAmountTextView = (TextView)findViewById(R.id.order_revenue_available_amount_text_view);
        // Each total shows 0 until a successful reply carries a revenue block.
        availableAmountTextView.setText(Integer.toString(0));
        alreadyWithdrawAmountTextView = (TextView)findViewById(R.id.order_revenue_already_withdraw_amount_text_view);
        alreadyWithdrawAmountTextView.setText(Integer.toString(0));
        balanceAmountTextView = (TextView)findViewById(R.id.order_revenue_balance_amount_text_view);
        balanceAmountTextView.setText(Integer.toString(0));

        orderRevenueListAdapter = new OrderRevenueListAdapter(this);

        orderRevenueListView = (PullToRefreshListView)findViewById(R.id.order_revenue_list_list_view);
        orderRevenueListView.getRefreshableView().setAdapter(orderRevenueListAdapter);
        // The adapter also serves as the item click listener, so row taps are handled there.
        orderRevenueListView.getRefreshableView().setOnItemClickListener(orderRevenueListAdapter);
        // BOTH enables pull-down, which reloads from the start, and pull-up, which loads the next
        // page.
        orderRevenueListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderRevenueListView.setOnRefreshListener(this);

        // An absent extra or "1" selects settled, and any other value selects unsettled. Checking
        // the button fires onCheckedChanged, which sends the first request, so onCreate needs no
        // explicit load.
        String tab = getIntent().getStringExtra("tab_type");
        if (tab == null || tab.equals("1")) {
            orderRevenueSettledRadioButton.setChecked(true);
        } else {
            orderRevenueUnsettledRadioButton.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen resumes, the push entry with id 11 is removed from PushManager.
        PushManager.getInstance().removePushObject(11);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other button fires this listener with isChecked false, and that call is
        // ignored. A tab switch therefore sends exactly one request, from the button that became
        // checked.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.order_revenue_settled_radio_button: {
                    orderRevenueUnsettledRadioButton.setChecked(false);
                    loadRevenueList(1, true);

                    break;
                }
                case R.id.order_revenue_unsettled_radio_button: {
                    orderRevenueSettledRadioButton.setChecked(false);
                    loadRevenueList(2, true);

                    break;
                }
            }
        }
    }

    /**
     * tab is 1 or 2 as noted below. reload true asks for a fresh list, and false asks for the page
     * after the current items.
     */
    private void loadRevenueList(int tab, boolean reload) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/advert/revenue_list");

        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        if (reload) {
            params.put("type", "new");
        } else {
            params.put("type", "next");

            List<AdvRevenueObject> objects = orderRevenueListAdapter.getItems();
            // With an empty list, last_olid is left out, so the "next" request carries no cursor.
            if (objects != null && objects.size() > 0)                   {
                params.put("last_olid", objects.get(objects.size() - 1).olid);
            }
        }
        // 1.已入账,2.未入账
        params.put("tab", Integer.toString(tab));

        // Recorded before sending, for the handler to read when the reply arrives.
        this.reload = reload;

        // Replacing the field marks any handler still waiting as stale, so its reply will be
        // discarded.
        orderRevenueListRequestHandler = new OrderRevenueListRequestHandler();
        HttpUtil.newGet(builder.build().toString(), params, orderRevenueListRequestHandler);
    }

    private AsyncHttpResponseHandler orderRevenueListRequestHandler;

    /** Each request gets its own; the reply to a request that a newer one replaced is dropped. */
    private class OrderRevenueListRequestHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A stale handler returns here without touching the list, the toast or the refresh
            // indicator.
            if (this != orderRevenueListRequestHandler) {
                return;
            }
            Toast.makeText(OrderRevenueListActivity.this, "获取收入数据失败。", Toast.LENGTH_SHORT).show();

            // Even on failure the adapter is told loading is done and the pull indicator is
            // stopped. The items already shown are kept.
            orderRevenueListAdapter.setLoadingDone(true);
            orderRevenueListAdapter.notifyDataSetChanged();

            orderRevenueListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (this != orderRevenueListRequestHandler) {
                return;
            }
            // An empty body ends the refresh the same way as a failure, with no toast and items
            // unchanged.
            if (responseString == null || responseString.length() == 0) {
                orderRevenueListAdapter.setLoadingDone(true);
                orderRevenueListAdapter.notifyDataSetChanged();

                orderRevenueListView.onRefreshComplete();

                return;
            }

            AdvRevenueListObject result = null;
            try {
                result = JSONObject.parseObject(responseString, AdvRevenueListObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A parse error, a nonzero errno or missing data is handled like an empty body.
            if (result == null || result.errno != 0 || result.data == null) {
                orderRevenueListAdapter.setLoadingDone(true);
                orderRevenueListAdapter.notifyDataSetChanged();

                orderRevenueListView.onRefreshComplete();

                return;
            }

            // Totals change only when a revenue block is present; otherwise the previous values
            // stay.
            if (result.data.revenue != null) {
                availableAmountTextView.setText(result.data.revenue.settlement_amount);
                alreadyWithdrawAmountTextView.setText(result.data.revenue.accumulated_income);
                balanceAmountTextView.setText(result.data.revenue.remainder);
            }

            // For example, with 20 items shown, a "next" reply of 10 leaves 30 items, while a
            // reload reply of 10 leaves only those 10. A reload whose content is null clears the
            // list.
            List<AdvRevenueObject> objects = new ArrayList<>();
            if (!reload && orderRevenueListAdapter.getItems() != null) {
                objects.addAll(orderRevenueListAdapter.getItems());
            }
            if (result.data.content != null) {
                objects.addAll(result.data.content);
            }
            orderRevenueListAdapter.setLoadingDone(true);
            orderRevenueListAdapter.setItems(objects);
            orderRevenueListAdapter.notifyDataSetChanged();

            orderRevenueListView.onRefreshComplete();
        }
    }

    /**
     * Reloads the checked tab from the start. If neither button is checked, no request is sent.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (orderRevenueSettledRadioButton.isChecked()) {
            loadRevenueList(1, true);
        } else if (orderRevenueUnsettledRadioButton.isChecked()) {
            loadRevenueList(2, true);
        }
    }

    /**
     * Appends the next page of the checked tab, using the last shown olid as the cursor.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (orderRevenueSettledRadioButton.isChecked()) {
            loadRevenueList(1, false);
        } else if (orderRevenueUnsettledRadioButton.isChecked()) {
            loadRevenueList(2, false);
        }
    }
}
