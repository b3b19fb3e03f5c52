/*
 * Lists the official accounts the signed-in user follows and opens an account's detail screen on
 * tap. onCreate wires the title bar and the list, then fetches the list once with the user id and
 * session. Each row shows the account's avatar, nickname and category. A tap launches
 * TimeLimitDetailActivity with type 0 and the account's id as a string.
 */
package com.miridex.app.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.personalcenter.bean.MyAttentionInfo;
import com.miridex.app.personalcenter.bean.MyAttentionObject;
import com.miridex.app.timelimit.TimeLimitDetailActivity;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的关注: the official accounts that the user follows; one opens its detail.
 */
public class MyAttentionActivity extends BaseActivity {

    /**
     * Holds the rows from the last successful fetch; it is empty until then.
     */
    private ArrayAdapter<MyAttentionInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("我的关注");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Resource id 0 is unused because getView inflates attention_info_row itself.
        adapter = new ArrayAdapter<MyAttentionInfo>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.attention_info_row, parent, false);
                MyAttentionInfo info = getItem(position);
                ImageLoaderUtil.updateImage((ImageView) view.findViewById(R.id.imageview_avatar), info.pic,
                        R.drawable.user_default);
                ((TextView) view.findViewById(R.id.tv_ofc_nickname)).setText(info.ofcNickName);
                ((TextView) view.findViewById(R.id.tv_ofc_category)).setText(info.category);
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The item is read from the adapter at tap time, so it matches the row as it is
            // currently listed.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyAttentionActivity.this, TimeLimitDetailActivity.class);
                // type 0 and oaid are the extras the detail screen is opened with; oaid is passed
                // as text.
                intent.putExtra("type", 0);
                intent.putExtra("oaid", String.valueOf(adapter.getItem(position).oaId));
                startActivity(intent);
            }
        });

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/attention/lists");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        // The list is fetched once per creation, so it reflects the moment the screen opened.
        HttpUtil.newGet(builder.build().toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyAttentionActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyAttentionObject result = null;
                try {
                    result = JSONObject.parseObject(responseString, MyAttentionObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-zero errno goes to the shared handler. An unparsable reply, or one with no
                // data, leaves the list as it is with no message. Otherwise the rows are replaced.
                if (result != null && result.errno != 0) {
                    ErrorResponseHandler.handleError(result.errno);
                } else if (result != null && result.data != null) {
                    adapter.clear();
                    adapter.addAll(result.data.content);
                }
            }
        });
    }
}
