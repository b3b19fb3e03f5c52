/*
 * Lets the user pick official accounts to sync one appreciated material to, then posts the picks.
 * On creation it fetches the candidate accounts for the material's tid and alid and fills a list;
 * each row's checkbox adds or removes that account's id in the chosen set. Accounts that are
 * already synced show a label instead of a checkbox. The commit button sends all chosen ids in one
 * request, and a successful reply closes the screen with RESULT_OK. Both requests carry the same
 * user, session and material parameters built by params().
 */
package com.miridex.app.personalcenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.personalcenter.bean.SelectOfficialAccount;
import com.miridex.app.personalcenter.bean.SelectOfficialAccountObject;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Syncs an appreciated material (extras "tid", "alid") to the official accounts that the user
 * ticks; RESULT_OK once done.
 */
public class ChooseOfficialAccountActivity extends BaseActivity {

    /**
     * Material identifiers are read once from the launch intent in onCreate. alid falls back to 0
     * when the extra is absent.
     */
    private String tid;
    private long alid;
    /**
     * Ids of the ticked accounts. They are kept outside the rows so picks survive row recycling
     * while scrolling, and a set means ticking the same account again keeps a single id.
     */
    private final Set<String> chosen = new HashSet<String>();
    private ArrayAdapter<SelectOfficialAccount> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_oa);
        tid = getIntent().getStringExtra("tid");
        alid = getIntent().getLongExtra("alid", 0);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("选择公众号");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Resource id 0 is never used because getView inflates its own row layout.
        adapter = new ArrayAdapter<SelectOfficialAccount>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.choose_oa_row, parent, false);
                final SelectOfficialAccount account = getItem(position);
                ((TextView) view.findViewById(R.id.tv_oa_nickname)).setText(account.nickName);
                view.findViewById(R.id.tv_synced).setVisibility(account.isSync == 1 ? View.VISIBLE : View.GONE);
                CompoundButton check = (CompoundButton) view.findViewById(R.id.cb_sync);
                // A recycled checkbox still carries the listener of the account it showed before.
                // Clearing it first stops the setChecked below from adding or removing that old
                // account's id.
                check.setOnCheckedChangeListener(null);
                check.setVisibility(account.isSync == 1 ? View.GONE : View.VISIBLE);
                // The tick is restored from the chosen set, not from the view, so a row scrolled
                // back into view shows the user's pick.
                check.setChecked(chosen.contains(account.oaId));
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            chosen.add(account.oaId);
                        } else {
                            chosen.remove(account.oaId);
                        }
                    }
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The list stays empty until this reply arrives.
        HttpUtil.newGet(url("/admire/sync_accounts"), params(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ChooseOfficialAccountActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                SelectOfficialAccountObject result = null;
                try {
                    result = JSONObject.parseObject(responseString, SelectOfficialAccountObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparsable reply leaves result null, so the list is unchanged and no message
                // appears. A non-zero errno goes to the shared error handler. Otherwise the list
                // is replaced by the returned accounts.
                if (result != null && result.errno != 0) {
                    ErrorResponseHandler.handleError(result.errno);
                } else if (result != null && result.data != null) {
                    adapter.clear();
                    adapter.addAll(result.data.content);
                }
            }
        });
    }

    /**
     * Builds a new map on every call, so submit can add oaids without touching the map of any
     * other request.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("tid", tid);
        params.put("alid", String.valueOf(alid));
        return params;
    }

    private static String url(String path) {
        return new Uri.Builder().scheme("https").encodedAuthority(URLDefine.HUN_WATER_HOST_API)
                .encodedPath(path).build().toString();
    }

    private void submit() {
        // Nothing is sent when no account is ticked; the user is prompted to pick one instead.
        if (chosen.isEmpty()) {
            Toast.makeText(this, "请选择公众号", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> oaids = new ArrayList<String>(chosen);
        Map<String, String> params = params();
        // Ids are joined with commas in the set's iteration order, which need not match the order
        // on screen: picks "a" and "b" may be sent as "a,b" or "b,a".
        params.put("oaids", TextUtils.join(",", oaids));
        HttpUtil.newUrlEncodedPost(url("/admire/sync"), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ChooseOfficialAccountActivity.this, "同步失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseObject result = null;
                try {
                    result = JSONObject.parseObject(responseString, BaseObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only errno 0 closes the screen. An unparsable reply leaves it open with no
                // message.
                if (result != null && result.errno == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null) {
                    ErrorResponseHandler.handleError(result.errno);
                }
            }
        });
    }
}
