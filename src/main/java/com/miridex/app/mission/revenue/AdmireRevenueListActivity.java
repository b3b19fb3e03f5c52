/*
 * Lists admire revenue records with pull-to-refresh at both ends and drives withdrawal.
 * loadRevenueList(true) asks for the first page with type=new, and loadRevenueList(false) asks for
 * the page after the last loaded item's alid; the shared reload field tells the response handler
 * whether to replace the list or append to it. Each successful list response can also refresh the
 * three totals and replace withdrawMinAmount with the server's limit. The withdraw button sends a
 * WeChat SendAuth request only when availableAmount reaches the minimum; an
 * ObtainWechatAccountEvent received through EventBus then triggers a GET to /pay/promotiontrans
 * with the openid, and a successful reply reloads the list from the start.
 */
package com.miridex.app.mission.revenue;

import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.R;
import com.miridex.app.TextDialog;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.mission.revenue.adapter.AdmireRevenueListAdapter;
import com.miridex.app.mission.revenue.bean.AdmireRevenueListObject;
import com.miridex.app.mission.revenue.bean.AdmireRevenueObject;
import com.miridex.app.push.PushManager;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.miridex.app.wxapi.ObtainWechatAccountEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AdmireRevenueListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Starts at 200 and is replaced by the server's limit whenever that is positive; both the rule
     * dialog text and the withdraw check read it.
     */
    private double withdrawMinAmount = 200;

    /**
     * Set from settlement_amount on each successful list response and 0 until then, so withdrawal
     * is refused before the first load.
     */
    private double availableAmount;

    private TextView availableAmountTextView;

    private TextView alreadyWithdrawAmountTextView;

    private TextView balanceAmountTextView;

    private PullToRefreshListView admireRevenueListView;

    private AdmireRevenueListAdapter admireRevenueListAdapter;

    /**
     * Created lazily on the first allowed withdraw tap and set back to null if registration fails,
     * so the next tap tries again.
     */
    private IWXAPI api;

    /**
     * Records which kind of request was last sent, so the list handler knows whether to replace
     * the items or append to them.
     */
    private boolean reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admire_revenue_list);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.tv_titlebar_title);
        titleTextView.setText("赞赏收入");

        availableAmountTextView = (TextView) findViewById(R.id.admire_revenue_available_amount_text_view);
        // The three totals show 0 until a list response carrying a revenue block arrives.
        availableAmountTextView.setText(Integer.toString(0));

        findViewById(R.id.admire_revenue_withdraw_rule_button).setOnClickListener(this);

        findViewById(R.id.admire_revenue_withdraw_button).setOnClickListener(this);

        alreadyWithdrawAmountTextView = (TextView) findViewById(R.id.admire_revenue_already_withdraw_amount_text_view);
        alreadyWithdrawAmountTextView.setText(Integer.toString(0));

        balanceAmountTextView = (TextView) findViewById(R.id.admire_revenue_balance_amount_text_view);
        balanceAmountTextView.setText(Integer.toString(0));

        admireRevenueListAdapter = new AdmireRevenueListAdapter(this);

        admireRevenueListView = (PullToRefreshListView) findViewById(R.id.admire_revenue_list_list_view);
        admireRevenueListView.getRefreshableView().setAdapter(admireRevenueListAdapter);
        admireRevenueListView.getRefreshableView().setOnItemClickListener(admireRevenueListAdapter);
        // BOTH lets a pull down reload from the start through onPullDownToRefresh and a pull up
        // fetch the next page through onPullUpToRefresh.
        admireRevenueListView.setMode(PullToRefreshBase.Mode.BOTH);
        admireRevenueListView.setOnRefreshListener(this);

        loadRevenueList(true);

        // Registration lets EventBus deliver ObtainWechatAccountEvent to onEventMainThread; it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just on creation, and asks PushManager to remove the push
        // object keyed by 10.
        PushManager.getInstance().removePushObject(10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back: {
                finish();
            }
            break;

            case R.id.admire_revenue_withdraw_rule_button: {
                // withdrawMinAmount is a double, so string concatenation prints the default as
                // 200.0.
                TextDialog textDialog = TextDialog.newInstance("1． 当您的赞赏收入>=" + withdrawMinAmount + "元时可进行“提现”操作\n"
                        + "2． 每次提现可提取全部赞赏收入\n"
                        + "3． 如您有多个公众号发表原创文章，则赞赏收入为多个公众号收入之和\n"
                        + "4． 赞赏收入明细可进入详情查看");

                // The dialog fragment is added with a null tag and committed right away.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(textDialog, null);
                fragmentTransaction.commit();
            }
            break;

            case R.id.admire_revenue_withdraw_button: {
                // For example, an availableAmount of 150.5 against a minimum of 200 shows the
                // toast and returns without contacting WeChat.
                if (availableAmount < withdrawMinAmount) {
                    Toast.makeText(this, "赞赏金额>=" + withdrawMinAmount + "元可提现", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (api == null) {
                    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

                    if (!api.registerApp("YOUR_WECHAT_APP_ID")) {
                        Toast.makeText(this, "无法提现", Toast.LENGTH_SHORT).show();
                        api = null;
                        return;
                    }
                }

                // Nothing here waits for the reply; withdrawal goes on only when an
                // ObtainWechatAccountEvent reaches onEventMainThread.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "pai_wechat_info";
                api.sendReq(req);
            }
            break;
        }
    }

    /**
     * Paging uses a cursor: with 20 items loaded, a next-page call sends last_alid taken from the
     * 20th item, and with none loaded it sends type=next without last_alid.
     */
    private void loadRevenueList(boolean reload) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/admire/revenue_list");

        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());

        if (reload) {
            params.put("type", "new");
        } else {
            params.put("type", "next");

            List<AdmireRevenueObject> items = admireRevenueListAdapter.getItems();

            if (items != null && items.size() > 0) {
                params.put("last_alid", items.get(items.size() - 1).alid);
            }
        }

        // The handler reads this field when the response arrives, not the argument, so it reflects
        // the most recent call.
        this.reload = reload;

        HttpUtil.newGet(builder.build().toString(), params, admireRevenueListRequestHandler);
    }

    private AsyncHttpResponseHandler admireRevenueListRequestHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(AdmireRevenueListActivity.this, "获取赞赏数据失败。", Toast.LENGTH_SHORT).show();
            // Each failure path marks loading done, notifies the adapter and ends the refresh
            // animation so the list does not stay stuck refreshing; the items already shown are
            // kept.
            admireRevenueListAdapter.setLoadingDone(true);
            admireRevenueListAdapter.notifyDataSetChanged();
            admireRevenueListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString == null || responseString.length() == 0) {
                admireRevenueListAdapter.setLoadingDone(true);
                admireRevenueListAdapter.notifyDataSetChanged();
                admireRevenueListView.onRefreshComplete();
                return;
            }

            AdmireRevenueListObject object = null;

            try {
                object = JSONObject.parseObject(responseString, AdmireRevenueListObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object == null || object.errno != 0 || object.data == null) {
                admireRevenueListAdapter.setLoadingDone(true);
                admireRevenueListAdapter.notifyDataSetChanged();
                admireRevenueListView.onRefreshComplete();
                return;
            }

            // The totals change only when the response carries a revenue block; otherwise the
            // previous values stay on screen.
            if (object.data.revenue != null) {
                availableAmount = object.data.revenue.settlement_amount;
                availableAmountTextView.setText(Double.toString(availableAmount));
                alreadyWithdrawAmountTextView.setText(Double.toString(object.data.revenue.accumulated_income));
                balanceAmountTextView.setText(Double.toString(object.data.revenue.remainder));

                // A limit of 0 or less keeps the current minimum rather than replacing it.
                if (object.data.revenue.limit > 0) {
                    withdrawMinAmount = object.data.revenue.limit;
                }
            }

            // A fresh list is built so that a reload replaces the items while a next page appends
            // to them: 20 kept items plus 10 new ones give 30, while a reload returning 10 gives
            // 10.
            List<AdmireRevenueObject> items = new ArrayList<>();

            if (!reload && admireRevenueListAdapter.getItems() != null) {
                items.addAll(admireRevenueListAdapter.getItems());
            }

            if (object.data.content != null) {
                items.addAll(object.data.content);
            }

            // The items are set before notifyDataSetChanged so the adapter redraws with the new
            // list, and the refresh animation ends last.
            admireRevenueListAdapter.setLoadingDone(true);
            admireRevenueListAdapter.setItems(items);
            admireRevenueListAdapter.notifyDataSetChanged();
            admireRevenueListView.onRefreshComplete();
        }
    };

    /**
     * EventBus calls methods named onEventMainThread on the main thread; the event's openId is
     * sent with the session to the transfer endpoint.
     */
    public void onEventMainThread(ObtainWechatAccountEvent event) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/pay/promotiontrans");

        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("openid", event.openId);

        HttpUtil.newGet(builder.build().toString(), params, withdrawHandler);
    }

    /**
     * A transport error, an empty body, a parse failure and a non-zero errno all end in the same
     * failure toast.
     */
    private AsyncHttpResponseHandler withdrawHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(AdmireRevenueListActivity.this, "提现失败。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString == null || responseString.length() == 0) {
                Toast.makeText(AdmireRevenueListActivity.this, "提现失败。", Toast.LENGTH_SHORT).show();
                return;
            }

            BaseObject object = null;

            try {
                object = JSONObject.parseObject(responseString, BaseObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object == null || object.errno != 0) {
                Toast.makeText(AdmireRevenueListActivity.this, "提现失败。", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(AdmireRevenueListActivity.this, "提现成功。", Toast.LENGTH_SHORT).show();

            // After a successful withdrawal the list reloads from the start so the totals and
            // availableAmount come from fresh server data.
            loadRevenueList(true);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull down always replaces the list with the first page.
        loadRevenueList(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A pull up appends the page that follows the last loaded item.
        loadRevenueList(false);
    }
}
