/*
 * Lists system messages with pull-to-refresh in both directions. A pull-down, or the first open
 * while the list is empty, sends a "new" request whose reply replaces the list. A pull-up sends a
 * "next" request with the last message's id, and that page is appended. One shared
 * MyHttpResponseHandler serves both requests; each send method sets the kind of reply to expect
 * just before sending, and the handler ends the refresh spinner after each reply. Tapping a
 * message opens a detail or revenue screen, depending on its action type.
 */
package com.miridex.app.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.mission.revenue.AdmireRevenueListActivity;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.personalcenter.adapter.SystemMessageAdapter;
import com.miridex.app.personalcenter.bean.SystemMessageObject;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.LToast;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity {

    PullToRefreshListView mPullRefreshListView;
    SystemMessageAdapter mAdapter;
    LinearLayout llNoContent;

    /**
     * Handed to the adapter and changed in place by the handler, which then calls
     * notifyDataSetChanged.
     */
    private List<SystemMessageObject.SystemMessage> msgList = new LinkedList<SystemMessageObject.SystemMessage>();
    /**
     * Serves every request. Its refreshType is set by each send method just before the request
     * goes out.
     */
    private MyHttpResponseHandler httpHandler = new MyHttpResponseHandler();

    /**
     * Values for the request's "type" parameter and for the handler's refreshType.
     */
    public static final String TYPE_NEW = "new";
    public static final String TYPE_APPEND = "append";
    public static final String TYPE_NEXT = "next";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ((TextView)findViewById(R.id.tv_titlebar_title)).setText("系统消息");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        llNoContent = (LinearLayout) findViewById(R.id.ll_no_content);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.sys_msg_pull_list_view);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the current date and time on the pull header.
                String label = DateUtils.formatDateTime(SystemMessageActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passes 0 as first_smid. A TYPE_NEW reply clears the list and replaces it.
                sendNewRequest(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(SystemMessageActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                SystemMessageObject.SystemMessage msg;
                // Paging continues from the last item in the list. With nothing loaded there is no
                // id to page from, so the spinner is simply stopped.
                if(msgList.isEmpty()) {
                    msg = null;
                } else {
                    msg = msgList.get(msgList.size() -1);
                }
                if(msg != null) {
                    sendNextRequest(msg.sysMsgId);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new SystemMessageAdapter(SystemMessageActivity.this, msgList);
        actualListView.setAdapter(mAdapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // actionType 1 does nothing. Types 2 and 3 open OriginalDetailActivity with the
                // message's tid, and type 4 opens AdmireRevenueListActivity. Any other value also
                // does nothing.
                SystemMessageObject.SystemMessage obj = (SystemMessageObject.SystemMessage)parent.getItemAtPosition(position);
                if(obj.actionType == 1) {
                    //do nothing
                } else if(obj.actionType == 2 || obj.actionType == 3){
                    Intent intent = new Intent();
                    intent.setClass(SystemMessageActivity.this, OriginalDetailActivity.class);
                    intent.putExtra("tid", obj.tid);
                    startActivity(intent);
                } else if(obj.actionType == 4){
                    Intent intent = new Intent();
                    intent.setClass(SystemMessageActivity.this, AdmireRevenueListActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The list is always empty on a fresh create, so the first page loads without a pull.
        if(msgList.isEmpty()) {
            sendNewRequest(0);
        }
    }

    public class MyHttpResponseHandler extends TextHttpResponseHandler {
        private String refreshType;
        public void setRefreshType(String refreshType) {
            this.refreshType = refreshType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Ends the spinner so the list can be pulled again; the list keeps its current items.
            Toast.makeText(SystemMessageActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            if(mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (!TextUtils.isEmpty(responseString)) {
                SystemMessageObject systemMessageObject = null;

                try {
                    systemMessageObject = JSONObject.parseObject(responseString, SystemMessageObject.class);
                } catch (JSONException e) {
                    Log.e("fastjson", e.toString());
                }

                if(systemMessageObject == null) {
                    LToast.showToast("获取数据失败。");
                } else if(systemMessageObject.errno !=0) {
                    ErrorResponseHandler.handleError(systemMessageObject.errno);
                } else if(systemMessageObject.data != null && systemMessageObject.data.size() > 0) {
                    // A reply with no items changes nothing, even for TYPE_NEW, so a refresh that
                    // returns an empty page keeps the old messages on screen.
                    if(refreshType.equals(TYPE_NEW)) {
                        msgList.clear();
                        // Clearing and then inserting at 0 leaves exactly the new page, in server
                        // order.
                        msgList.addAll(0, systemMessageObject.data);
                        if(mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if(refreshType.equals(TYPE_APPEND)) {
                        // Puts the page in front of the items already loaded.
                        msgList.addAll(0, systemMessageObject.data);
                        if(mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // 下一页接在列表末尾，供下次上拉取最后一条的 id
                        msgList.addAll(systemMessageObject.data);
                        if(mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                Toast.makeText(SystemMessageActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            }
            // The empty view is shown only here and hidden by each send. It appears when nothing
            // is loaded after a reply, for example when the first request returns zero messages.
            if(msgList.size() == 0) {
                llNoContent.setVisibility(View.VISIBLE);
            }
            if(mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * firstId is sent as first_smid; both callers pass 0.
     */
    private void sendNewRequest(long firstId) {
        // Hides the empty view while loading. onSuccess shows it again if the list is still empty.
        llNoContent.setVisibility(View.GONE);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/system_message/get");

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", TYPE_NEW);
        requestParams.put("first_smid", String.valueOf(firstId));
        requestParams.put("uid", AccountManager.getInstance().getUserId());
        requestParams.put("token", AccountManager.getInstance().getSession());
        httpHandler.setRefreshType(TYPE_NEW);

        HttpUtil.newGet(builder.build().toString(), requestParams, httpHandler);
    }

    /**
     * lastId is the sysMsgId of the list's last item, sent as last_smid.
     */
    private void sendNextRequest(long lastId) {
        llNoContent.setVisibility(View.GONE);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/system_message/get");

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", TYPE_NEXT);
        requestParams.put("last_smid", String.valueOf(lastId));
        requestParams.put("uid", AccountManager.getInstance().getUserId());
        requestParams.put("token", AccountManager.getInstance().getSession());
        httpHandler.setRefreshType(TYPE_NEXT);

        HttpUtil.newGet(builder.build().toString(), requestParams, httpHandler);
    }

}
