/*
 * Shows a two-tab, pull-to-refresh list of orders whose title, tab labels, hint texts and request
 * extras depend on the order type a subclass returns from getOrderType and on the user's role from
 * AccountManager. Checking a tab, pulling down, pulling up or an OK result from a started activity
 * all lead to loadOrders, which sets the hint banner, records currentTab and sends a GET through
 * HttpUtil with a fresh OrderMissionListRequestHandler. That handler drops a reply unless it
 * belongs to the latest request, then either replaces the adapter's orders or appends the new page
 * to them, and ends the refresh animation. Hint texts and whether each tab's hint was closed live
 * in static fields, so they carry over to later instances of any subclass.
 */
package com.miridex.app.mission.order;

import android.content.Intent;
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
import com.miridex.app.mission.order.adapter.OrderMissionListAdapter;
import com.miridex.app.mission.order.bean.OrderListObject;
import com.miridex.app.mission.order.bean.OrderObject;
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
 * Subclasses supply only getOrderType; the code here branches on 0 and 1, and any other value
 * leaves the title and tab labels unset here.
 */
public abstract class OrderMissionListActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Static, so closing tab 1's hint stays in effect for every later list of either order type
     * while the class stays loaded; true means show.
     */
    private static boolean showHintViewForTab1 = true;
    /**
     * Last non-empty prompt_msg the server sent while tab 1 was checked; null until then, and used
     * in place of the built-in hint text.
     */
    private static String hintTextForTab1 = null;

    /**
     * Same pair as above, for tab 2.
     */
    private static boolean showHintViewForTab2 = true;
    private static String hintTextForTab2 = null;

    private RadioButton orderTypeNewRadioButton;
    private RadioButton orderTypeTodoRadioButton;
    private View hintView;
    private TextView hintViewTextView;
    private View hintViewCloseButton;
    private PullToRefreshListView listView;
    private OrderMissionListAdapter adapter;

    /**
     * Read once in onCreate; 2 and 1 pick the endpoint, hint texts, paging key and whether rows
     * are clickable.
     */
    private int role;

    /**
     * Tab of the most recent loadOrders call; the reply handler files rows under this tab.
     */
    private int currentTab = 1;
    /**
     * Mode of the last request actually sent: true replaces the list, false appends. Read by the
     * handler in onSuccess.
     */
    private boolean reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to role 1 when AccountManager has no user data.
        role = 1;
        if (AccountManager.getInstance().getUserData() != null) {
            role = AccountManager.getInstance().getUserData().type;
        }

        setContentView(R.layout.activity_order_mission_list);

        // setup title
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        if (this.getOrderType() == 0) {
            ((TextView) findViewById(R.id.tv_titlebar_title)).setText("询购管理");
        } else if (this.getOrderType() == 1) {
            ((TextView) findViewById(R.id.tv_titlebar_title)).setText("抢购管理");
        }

        // setup radio button group
        orderTypeNewRadioButton = (RadioButton) findViewById(R.id.order_type_new_radio_button);
        // Both buttons share this activity as listener; onCheckedChanged keeps them mutually
        // exclusive by hand.
        orderTypeNewRadioButton.setOnCheckedChangeListener(this);
        orderTypeTodoRadioButton = (RadioButton) findViewById(R.id.order_type_todo_radio_button);
        orderTypeTodoRadioButton.setOnCheckedChangeListener(this);

        if (this.getOrderType() == 0) {
            if (role == 2) {
                orderTypeNewRadioButton.setText("新增询购");
            } else if (role == 1) {
                orderTypeNewRadioButton.setText("新增反馈");
            }
            orderTypeTodoRadioButton.setText("今日待执行");
        } else if (this.getOrderType() == 1) {
            if (role == 2) {
                orderTypeNewRadioButton.setText("新增抢购");
            } else if (role == 1) {
                orderTypeNewRadioButton.setText("抢购反馈");
            }
            orderTypeTodoRadioButton.setText("今日待执行");
        }

        // setup hint view
        hintView = findViewById(R.id.order_mission_list_hint_view);
        hintViewTextView = (TextView) findViewById(R.id.order_mission_list_hint_text_view);
        hintViewCloseButton = findViewById(R.id.order_mission_list_hint_close_button);
        hintViewCloseButton.setOnClickListener(this);

        // setup list view
        listView = (PullToRefreshListView) findViewById(R.id.order_mission_list_list_view);
        adapter = new OrderMissionListAdapter(this, role, this.getOrderType());
        listView.getRefreshableView().setAdapter(adapter);
        // Only role 2 gets clickable rows; the adapter itself handles the click.
        if (role == 2) {
            listView.getRefreshableView().setOnItemClickListener(adapter);
        }
        // Starts with both pull directions; onCheckedChanged narrows tab 2 to pull-down only, as
        // it is not paged.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        // Checking a button fires onCheckedChanged, which does the first load; null or "1" selects
        // tab 1, any other value tab 2.
        String tab = getIntent().getStringExtra("tab_type");
        if (tab == null || tab.equals("1")) {
            orderTypeNewRadioButton.setChecked(true);
        } else {
            orderTypeTodoRadioButton.setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result clears the current tab's rows and reloads its first page; other result
        // codes change nothing.
        if (resultCode == RESULT_OK) {
            adapter.setTabAndOrders(currentTab, null);

            if (orderTypeNewRadioButton.isChecked()) {
                loadOrders(1, true);
            } else if (orderTypeTodoRadioButton.isChecked()) {
                loadOrders(2, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_mission_list_hint_close_button:
                // Records the close for the current tab only, in the static flag, so later
                // loadOrders calls keep the banner hidden.
                if (currentTab == 1) {
                    showHintViewForTab1 = false;
                } else {
                    showHintViewForTab2 = false;
                }
                hintView.setVisibility(View.GONE);
                break;
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other button below calls back here with false, which is ignored, so the
        // two calls do not loop.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.order_type_new_radio_button:
                    orderTypeTodoRadioButton.setChecked(false);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    loadOrders(1, true);
                    break;
                case R.id.order_type_todo_radio_button:
                    orderTypeNewRadioButton.setChecked(false);
                    // Tab 2 has no paging, so pull-up is turned off.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    loadOrders(2, true);
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (orderTypeNewRadioButton.isChecked()) {
            loadOrders(1, true);
        } else if (orderTypeTodoRadioButton.isChecked()) {
            loadOrders(2, true);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (orderTypeNewRadioButton.isChecked()) {
            loadOrders(1, false);
        } else if (orderTypeTodoRadioButton.isChecked()) {
        }
    }

    /**
     * Sets the hint banner for tab, empties the adapter when switching tabs, then requests the
     * first page (reload true) or the page after the last order held (reload false, tab 1 only).
     * Example: on tab 1 with 20 orders and reload false, the request carries type=next and the key
     * of order 20, and the reply's rows are appended.
     */
    private void loadOrders(final int tab, boolean reload) {
        if (tab == 1) {
            // currentTab still holds the old tab here, so a switch empties the list at once and
            // the old tab's rows are not shown while the new ones load.
            if (currentTab != 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setTabAndOrders(1, null);
                    }
                });
            }

            if (showHintViewForTab1) {
                // A saved server prompt wins over the built-in text, which depends on role and,
                // for role 2, on order type.
                if (hintTextForTab1 != null && hintTextForTab1.length() > 0) {
                    hintViewTextView.setText(hintTextForTab1);
                } else {
                    if (role == 2) {
                        if (this.getOrderType() == 0) {
                            hintViewTextView.setText("请在24小时内确认结果，逾期系统将默认拒绝。");
                        } else {
                            hintViewTextView.setText("请尽快确认接单，逾期系统将默认拒绝。");
                        }
                    } else if (role == 1) {
                        hintViewTextView.setText("支付流程在PC端完成。");
                    }
                }
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
        } else if (tab == 2) {
            if (currentTab != 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setTabAndOrders(2, null);
                    }
                });
            }

            if (showHintViewForTab2) {
                if (hintTextForTab2 != null && hintTextForTab2.length() > 0) {
                    hintViewTextView.setText(hintTextForTab2);
                } else {
                    if (role == 2) {
                        hintViewTextView.setText("请到PC端订单管理复制文案完成发布操作。");
                    } else if (role == 1) {
                        hintViewTextView.setText("支付流程在PC端完成。");
                    }
                }
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
        }

        // Set before the request so the reply handler files the rows under this tab.
        currentTab = tab;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        // Role picks the path; for any other role no path is set.
        if (role == 2) {
            builder.encodedPath("/consult/lists");
        } else if (role == 1) {
            builder.encodedPath("/consult/lists_adv");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("tab", Integer.toString(tab));

        // First page: type=new, and the reply will replace the list.
        if (reload) {
            params.put("type", "new");

            this.reload = reload;

            // Order type 1 adds attach=flash, here and on next-page requests.
            if (this.getOrderType() == 1) {
                params.put("attach", "flash");
            }
            
            // Replacing the handler field makes any reply still due to an older request be
            // ignored.
            orderMissionListRequestHandler = new OrderMissionListRequestHandler();
            HttpUtil.newGet(builder.build().toString(), params, orderMissionListRequestHandler);
        } else {
            params.put("type", "next");

            // The paging key comes from the last order the adapter holds, clid for role 2 and aid
            // for role 1; with no orders it is left out.
            List<OrderObject> orders = adapter.getOrders();
            if (orders != null && orders.size() > 0) {
                if (role == 2) {
                    params.put("last_clid", orders.get(orders.size() - 1).clid);
                } else if (role == 1) {
                    params.put("last_aid", orders.get(orders.size() - 1).aid);
                }
            }

            // only the first tab is paged
            if (tab == 1) {
                // reload is updated only when a request is sent, so the field always matches the
                // request the current handler belongs to.
                this.reload = reload;

                if (this.getOrderType() == 1) {
                    params.put("attach", "flash");
                }
                
                orderMissionListRequestHandler = new OrderMissionListRequestHandler();
                HttpUtil.newGet(builder.build().toString(), params, orderMissionListRequestHandler);
            }
        }
    }

    /**
     * Handler of the newest request; each reply handler compares itself to it.
     */
    private AsyncHttpResponseHandler orderMissionListRequestHandler;

    /** Each request gets its own; the reply to a request that a newer one replaced, as on a tab switch, is dropped. */
    private class OrderMissionListRequestHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {
            // A reply to a replaced request changes nothing, not even the refresh animation.
            if (this != orderMissionListRequestHandler) {
                return;
            }
            if (getOrderType() == 0) {
                Toast.makeText(
                        OrderMissionListActivity.this,
                        "获取询购数据失败。",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        OrderMissionListActivity.this,
                        "获取抢购数据失败。",
                        Toast.LENGTH_SHORT).show();
            }

            // Clears the loading state and stops the pull animation but keeps the rows already
            // shown.
            adapter.setLoadingDone(true);
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            if (this != orderMissionListRequestHandler) {
                return;
            }
            // An empty body is handled like a failure without the toast: rows stay as they are.
            if (responseString == null || responseString.length() == 0) {
                adapter.setLoadingDone(true);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                return;
            }

            OrderListObject result = null;
            try {
                // A parse error is only logged; result stays null and falls into the check below.
                result = JSONObject.parseObject(responseString, OrderListObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A non-zero errno or missing data also leaves the current rows untouched.
            if (result == null || result.errno != 0 || result.data == null) {
                adapter.setLoadingDone(true);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                return;
            }

            // A non-empty prompt_msg is stored for whichever tab is checked now and set as the
            // banner text; if that tab's banner was closed it stays hidden.
            if (result.data.prompt_msg != null && result.data.prompt_msg.length() > 0) {
                if (orderTypeNewRadioButton.isChecked()) {
                    hintTextForTab1 = result.data.prompt_msg;
                } else if (orderTypeTodoRadioButton.isChecked()) {
                    hintTextForTab2 = result.data.prompt_msg;
                }
                hintViewTextView.setText(result.data.prompt_msg);
            }

            adapter.setLoadingDone(true);
            // Builds a new list: on reload only the reply's rows, otherwise the rows held so far
            // followed by the reply's. Example: 20 held plus 10 received gives 30; a reload
            // receiving 10 gives 10.
            List<OrderObject> orders = new ArrayList<OrderObject>();
            if (!reload && adapter.getOrders() != null) {
                orders.addAll(adapter.getOrders());
            }
            if (result.data.content != null) {
                orders.addAll(result.data.content);
            }
            adapter.setTabAndOrders(currentTab, orders);
            adapter.notifyDataSetChanged();

            listView.onRefreshComplete();
        }
    }

    /**
     * Drives title, tab labels, hint texts and the attach=flash extra.
     */
    public abstract int getOrderType();
}
