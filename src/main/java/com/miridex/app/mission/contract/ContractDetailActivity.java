/*
 * Shows one contract's details in a list. The contract id arrives as an intent extra, a GET to the
 * contract detail endpoint is sent on create, and the parsed content is handed to
 * ContractDetailAdapter. A loading dialog appears before the request and is hidden on every
 * outcome, then replaced by a success or failure dialog.
 */
package com.miridex.app.mission.contract;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.mission.contract.adapter.ContractDetailAdapter;
import com.miridex.app.mission.contract.bean.ContractDetailObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ContractDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that callers set; its value is sent to the server as slid.
     */
    public final static String PARAM_CONTRACT_ID = "contract_id";

    private String contractId;

    private ListView contractDetailListView;

    private ContractDetailAdapter contractDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before loadContract runs, because the request needs it.
        contractId = getIntent().getStringExtra(PARAM_CONTRACT_ID);

        setContentView(R.layout.activity_contract_detail);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("合同详情");

        contractDetailListView = (ListView) findViewById(R.id.contract_detail_list_view);

        // The adapter starts empty and is filled by the response handler.
        contractDetailAdapter = new ContractDetailAdapter(this);

        contractDetailListView.setAdapter(contractDetailAdapter);

        // Called only after the adapter is attached, because the response handler writes into it.
        loadContract();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
        }
    }

    private void loadContract() {
        showLoadingDialog();

        Uri.Builder builder = new Uri.Builder();
        // Builds an https URL on the host from URLDefine, which is taken as already encoded, with
        // the /contract/detail path.
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/contract/detail");

        Map<String, String> params = new HashMap<String, String>();
        // The user id and session token identify the caller, and slid selects the contract.
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("slid", contractId);

        HttpUtil.newGet(builder.build().toString(), params, contractDetailRequestHandler);
    }

    /**
     * Every path through these callbacks hides the loading dialog before showing a result dialog.
     */
    private AsyncHttpResponseHandler contractDetailRequestHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(ContractDetailActivity.this,
                    "获取合同数据失败。",
                    Toast.LENGTH_SHORT).show();
            hideLoadingDialog();
            showLoadingFailedDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Parse result.
            if (responseString == null || responseString.length() == 0) {
                hideLoadingDialog();
                showLoadingFailedDialog();
                return;
            }

            ContractDetailObject result = null;

            try {
                // A malformed body leaves result null, which falls through to the failure branch.
                result = JSONObject.parseObject(responseString, ContractDetailObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Success needs a parsed object, errno 0 and a non-null data block. Anything else
            // shows the failure dialog.
            if (result != null && result.errno == 0 && result.data != null) {
                contractDetailAdapter.setContract(result.data.content);
                hideLoadingDialog();
                showLoadingSucceedDialog();
            } else {
                hideLoadingDialog();
                showLoadingFailedDialog();
            }
        }
    };

}
