/*
 * Shows the signed-in user's appreciated materials in a pull-to-refresh list, loaded in pages from
 * the /admire/mylist endpoint. initView wires up the list, adapter and listeners and starts the
 * first load. Pulling down calls sendNewRequest; pulling up calls sendNextRequest with the last
 * item's alId. Both requests share one MyHttpResponseHandler, whose refreshType is set just before
 * each call and decides whether the response replaces, prepends to or appends to infoList. Tapping
 * a row opens the detail screen. The adapter's sync callback records the row in sync_index and
 * starts the account chooser for a result, and onActivityResult marks that row as synced.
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
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.personalcenter.adapter.MyAppreciationAdapter;
import com.miridex.app.personalcenter.bean.AppreciationInfo;
import com.miridex.app.personalcenter.bean.AppreciationObject;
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

public class MyAppreciationActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private MyAppreciationAdapter mAdapter;
	/**
	 * This list is never reassigned. The same instance goes to the adapter in initView, and each
	 * change the response handler makes is followed by notifyDataSetChanged.
	 */
	private List<AppreciationInfo> infoList = new LinkedList<AppreciationInfo>();
	private LinearLayout llNoContent;

    /**
     * refreshType values for the shared handler. TYPE_NEW and TYPE_NEXT are also sent to the
     * server as the "type" parameter.
     */
    public static final String TYPE_NEW = "new";
    public static final String TYPE_NEXT = "next";
    public static final String TYPE_APPEND = "append";
    
    /**
     * One handler serves both requests, so its refreshType is whatever the most recent request
     * set.
     */
    private MyHttpResponseHandler httpHandler = new MyHttpResponseHandler();
    
    /**
     * Position of the row whose sync flow was started last. onActivityResult reads it back because
     * the result does not carry the position.
     */
    private int sync_index = 0;
    public static final int SYNC_REQUEST_CODE = 101;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appreciation);
        initTitle();
        initView();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the chooser returns RESULT_OK for SYNC_REQUEST_CODE.
		if(resultCode == RESULT_OK){
			if(requestCode == SYNC_REQUEST_CODE){
				// The range check covers a list that changed after the position was recorded. For
				// example, if sync_index is 5 but a refresh left 3 items, nothing is marked.
				if(sync_index > -1 && sync_index < infoList.size()){
					infoList.get(sync_index).isSync = 1;
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume(){
	    super.onResume();
	}

	@Override
	protected void onPause(){
	    super.onPause();
	}
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	}

	private void initView() {
		llNoContent = (LinearLayout) findViewById(R.id.ll_no_content);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.appreciation_pull_list_view);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyAppreciationActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down reloads from the start; the handler clears the list before filling it.
				sendNewRequest(0);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyAppreciationActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				AppreciationInfo obj;
				// The next page is keyed on the last item's alId. With an empty list no request is
				// sent, and onRefreshComplete ends the pull animation, which would otherwise keep
				// spinning.
				if(infoList.isEmpty()){
					obj = null;
				}else{
					obj = infoList.get(infoList.size()-1);
				}
				if(obj != null){
					sendNextRequest(obj.alId);
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// BOTH enables both the pull-down (reload) and pull-up (next page) gestures.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MyAppreciationAdapter(this, infoList);
		mAdapter.setInfoSyncListener(new MyAppreciationAdapter.InfoSyncListener(){
			@Override
			public void onInfoSync(AppreciationInfo info, int position) {
				// Recorded before launching the chooser so that the result callback knows which
				// row to update.
				sync_index = position; 
				//将要发布的消息TID和被赞的素材ID
				Intent intent = new Intent();
				intent.setClass(MyAppreciationActivity.this, ChooseOfficialAccountActivity.class);
				intent.putExtra("tid", info.tId);
				intent.putExtra("alid", info.alId);
				startActivityForResult(intent, SYNC_REQUEST_CODE);
			}
		});
		// With no divider drawable, the 30-pixel divider height acts as blank spacing between
		// rows.
		actualListView.setDivider(null);
		actualListView.setDividerHeight(30);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // The row's item is resolved through the parent view, and only its tId is passed
	            // to the detail screen.
	            AppreciationInfo obj = (AppreciationInfo) (parent.getItemAtPosition(position));
	            Intent intent = new Intent();
	            intent.setClass(MyAppreciationActivity.this, OriginalDetailActivity.class);
	            intent.putExtra("tid", obj.tId);
	            startActivity(intent);
	        }
	    });
		
		// Initial load, made only when nothing is in the list yet.
		if(infoList.isEmpty()){
			sendNewRequest(0);
		}
	}
	
	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
		tvTitle.setText("赞赏素材");
		View iv_titlebar_back = findViewById(R.id.iv_titlebar_back);
		iv_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void sendNewRequest(long first_alId) {
        // The empty-content view is hidden while loading; the handler shows it again if the list
        // is still empty afterwards.
        llNoContent.setVisibility(View.GONE);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/admire/mylist");
        Map<String, String> postmap = new HashMap<String, String>();
        postmap.put("type", TYPE_NEW);
        // The one caller passes 0 here.
        postmap.put("first_alid", String.valueOf(first_alId));
        postmap.put("uid", AccountManager.getInstance().getUserId());
        postmap.put("token", AccountManager.getInstance().getSession());
        // Set before the request so that its response replaces the list.
        httpHandler.setRefreshType(TYPE_NEW);
        HttpUtil.newGet(builder.build().toString(), postmap, httpHandler);
    }
	
	private void sendNextRequest(long last_alId) {
        llNoContent.setVisibility(View.GONE);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/admire/mylist");
        Map<String, String> postmap = new HashMap<String, String>();
        postmap.put("type", TYPE_NEXT);
        postmap.put("last_alid", String.valueOf(last_alId));
        postmap.put("uid", AccountManager.getInstance().getUserId());
        postmap.put("token", AccountManager.getInstance().getSession());
        // Set before the request so that its response is added to the end of the list.
        httpHandler.setRefreshType(TYPE_NEXT);
        HttpUtil.newGet(builder.build().toString(), postmap, httpHandler);
    }

    /**
     * Turns a list response into changes to infoList, chosen by refreshType, and ends the refresh
     * animation.
     */
    public class MyHttpResponseHandler extends TextHttpResponseHandler {
        private String refreshType;

        public void setRefreshType(String refreshType) {
            this.refreshType = refreshType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(MyAppreciationActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (!TextUtils.isEmpty(responseString)) {
                AppreciationObject object = null;
                try {
                    // A parse error is only logged and leaves object null, which then leads to the
                    // failure toast below.
                    object = JSONObject.parseObject(responseString, AppreciationObject.class);
                } catch (JSONException e) {
                    Log.e("fastjson", e.toString());
                }
                if (object == null) {
                    LToast.showToast("获取数据失败。");
                } else {
                    // A nonzero errno goes to ErrorResponseHandler and the list is left untouched.
                    if (object.errno != 0) {
                        ErrorResponseHandler.handleError(object.errno);
                    } else if (object.errno == 0) {
                        if (object.data != null && object.data.content != null) {
                            // TYPE_NEW replaces the list with the response. TYPE_APPEND puts the
                            // response in front of the existing items. Any other type, such as
                            // TYPE_NEXT, adds it at the end. Example: with [A, B] and a response
                            // [C], NEXT gives [A, B, C] and APPEND gives [C, A, B].
                            if (refreshType.equals(TYPE_NEW)) {
                            	infoList.clear();
                                if (object.data.content != null) {
                                    infoList.addAll(0, object.data.content);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (refreshType.equals(TYPE_APPEND)) {
                                    if (object.data.content != null) {
                                    	infoList.addAll(0, object.data.content);
                                    }
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (object.data.content != null) {
                                    	infoList.addAll(object.data.content);
                                    }
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            // A reload with no content clears the list so that the empty view
                            // appears below. A next-page request with no content leaves the list
                            // as it was.
                            if (refreshType.equals(TYPE_NEW)) {
                            	infoList.clear();
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(MyAppreciationActivity.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
            }
            // Runs after every success path, including parse and errno failures, so the pull
            // indicator is always released here.
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
            // Checked after every successful response, even when a refresh failed, so an empty
            // list shows the no-content view.
            if (infoList.size() == 0) {
                llNoContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
