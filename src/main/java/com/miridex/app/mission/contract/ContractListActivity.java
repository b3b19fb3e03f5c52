/*
 * Lists the user's contracts, with pull-down to reload and pull-up to fetch the next page. Both
 * gestures go through loadContracts, which records in the reload field whether the reply replaces
 * the list or is appended. Paging sends the settle_id of the last contract the adapter holds. On
 * every outcome the response handler marks loading done and ends the pull animation; on success it
 * also rebuilds the list.
 */
package com.miridex.app.mission.contract;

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
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.mission.contract.adapter.ContractListAdapter;
import com.miridex.app.mission.contract.bean.ContractListObject;
import com.miridex.app.mission.contract.bean.ContractObject;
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

public class ContractListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private ContractListAdapter adapter;
    /**
     * Set by each loadContracts call and read by the response handler to choose between replacing
     * and appending.
     */
    private boolean reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_list);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("合同管理");

        listView = (PullToRefreshListView) findViewById(R.id.contract_list_list_view);

        adapter = new ContractListAdapter(this);

        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(adapter);
        // BOTH enables the pull-down and pull-up gestures, which are routed to the
        // OnRefreshListener2 callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        // The first load starts a fresh list.
        loadContracts(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clear the contract push notifications once the list is shown.
        PushManager.getInstance().removePushObject(9);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    private void loadContracts(boolean reload) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/contract/lists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());

        if (reload) {
            // "new" asks for the first page and sends no cursor.
            params.put("type", "new");
        } else {
            params.put("type", "next");

            // The last loaded contract's settle_id is the paging cursor. With an empty list, for
            // example after a failed first load, no last_slid is sent.
            List<ContractObject> contracts = adapter.getContracts();

            if (contracts != null && contracts.size() > 0) {
                params.put("last_slid", contracts.get(contracts.size() - 1).settle_id);
            }
        }

        // Stored just before sending, so the handler knows how to merge this reply.
        this.reload = reload;

        HttpUtil.newGet(builder.build().toString(), params, contractListRequestHandler);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down replaces the current list when the reply succeeds.
        loadContracts(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up keeps the current contracts and appends the next page.
        loadContracts(false);
    }

    private AsyncHttpResponseHandler contractListRequestHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(ContractListActivity.this,
                    "获取合同数据失败。",
                    Toast.LENGTH_SHORT).show();
            // On failure the existing list is kept. setLoadingDone and onRefreshComplete end the
            // loading state and the pull indicator.
            adapter.setLoadingDone(true);
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Parse result.
            if (responseString == null || responseString.length() == 0) {
                adapter.setLoadingDone(true);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                return;
            }

            ContractListObject result = null;

            try {
                result = JSONObject.parseObject(responseString, ContractListObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (result != null && result.errno == 0 && result.data != null) {
                // Builds a new list rather than changing the adapter's. For a next page, old items
                // come first and then the new page, e.g. 20 held plus 10 received gives 30. For a
                // reload only the received items remain.
                List<ContractObject> contracts = new ArrayList<ContractObject>();

                if (!reload && adapter.getContracts() != null) {
                    contracts.addAll(adapter.getContracts());
                }

                contracts.addAll(result.data.content);

                adapter.setLoadingDone(true);
                adapter.setContracts(contracts);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                // A parse error or a nonzero errno leaves the list unchanged and only ends the
                // loading state.
                adapter.setLoadingDone(true);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }
    };

}
