/*
 * Shows the accounts bound to the signed-in user, with each account's order count, accumulated
 * income and ranking. onCreate sets up the title bar and the list, then loads the data once from
 * /official_accounts/my_list with the user id and session. Rows are filled from OfficialAccount
 * fields, and each figure is prefixed with its Chinese label.
 */
package com.miridex.app.personalcenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.personalcenter.bean.OfficialAccount;
import com.miridex.app.personalcenter.bean.OfficialAccountsObject;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的公众号: the media owner's bound official accounts.
 */
public class MyOfficialAccountsActivity extends BaseActivity {

    /**
     * Rows from the last successful load; it is empty until the reply arrives.
     */
    private ArrayAdapter<OfficialAccount> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_official_accounts);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("我的公众号");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The 0 resource id is never used because getView inflates official_account_row itself.
        adapter = new ArrayAdapter<OfficialAccount>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.official_account_row, parent, false);
                // orderNum is an int, so 3 shows as "接单 3". Income and ranking are strings shown
                // as sent, and a null one is concatenated as the text "null".
                OfficialAccount account = getItem(position);
                ((TextView) view.findViewById(R.id.tv_oa_nickname)).setText(account.nickName);
                ((TextView) view.findViewById(R.id.tv_oa_category)).setText(account.category);
                ((TextView) view.findViewById(R.id.tv_order_num)).setText("接单 " + account.orderNum);
                ((TextView) view.findViewById(R.id.tv_accumulated_income)).setText("累计收入 " + account.accumulatedIncome);
                ((TextView) view.findViewById(R.id.tv_ranking)).setText("排名 " + account.ranking);
                return view;
            }
        };
        ((ListView) findViewById(R.id.lv_official_counts)).setAdapter(adapter);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/official_accounts/my_list");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        HttpUtil.newGet(builder.build().toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyOfficialAccountsActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OfficialAccountsObject result = null;
                try {
                    result = JSONObject.parseObject(responseString, OfficialAccountsObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Here the accounts sit one level deeper, under data.content.oaList, so data and
                // content are each null-checked before the rows are replaced. A non-zero errno
                // goes to the shared handler, and an unparsable reply changes nothing.
                if (result != null && result.errno != 0) {
                    ErrorResponseHandler.handleError(result.errno);
                } else if (result != null && result.data != null && result.data.content != null) {
                    adapter.clear();
                    adapter.addAll(result.data.content.oaList);
                }
            }
        });
    }
}
