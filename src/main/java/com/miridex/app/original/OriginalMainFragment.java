/*
 * Shows a pull-to-refresh list of original posts with a banner in the list header. onCreateView
 * builds the views and fires the first "new" list request and the banner request. Pulling down
 * fetches the newest page and the banner again, and pulling up asks for the page after the
 * createTime of the last item held. Every list response passes through a MyHttpResponseHandler,
 * whose refresh type decides whether mOriginalObjectList is replaced, prepended to or appended to
 * before the adapter gets it. The scroll position is saved whenever scrolling stops and restored
 * 200 ms after onResume, and tapping a row opens OriginalDetailActivity with that item's tid.
 */
package com.miridex.app.original;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseFragment;
import com.miridex.app.original.adapter.OriginalMainAdapter;
import com.miridex.app.original.bean.OriginalBanner;
import com.miridex.app.original.bean.OriginalObject;
import com.miridex.app.original.widget.BannerView;
import com.miridex.app.push.PushManager;
import com.miridex.app.timelimit.widget.CaterBookingReserveTimeDialog;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.LToast;
import com.miridex.app.util.NetWorkUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.Header;

public class OriginalMainFragment extends BaseFragment{

    /**
     * These values are sent as the "type" query parameter and also set on each response handler,
     * where they pick how the returned items are merged into the list.
     */
    public static final String TYPE_NEXT = "next";
    /**
     * No request in this class sends this type; it is only checked in the response handler, where
     * it prepends items without clearing the list.
     */
    public static final String TYPE_APPEND = "append";
    public static final String TYPE_NEW = "new";
    private View mRootView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private OriginalMainAdapter mOriginalMainAdapter;
    private LinearLayout mBannerLinearLayout;
    /**
     * The one list shared with the adapter through setContent; the handlers change it in place.
     * Its last element's createTime is the cursor for pull-up paging.
     */
    private ArrayList<OriginalObject> mOriginalObjectList = new ArrayList<OriginalObject>();
    private ArrayList<OriginalBanner.Content> mBannerContentList;
    private ViewPager mViewPager;
    private LinearLayout mDotLinearLayout;
    private View mListHeadView;
    private ScheduledExecutorService scheduledExecutorService;
    private CaterBookingReserveTimeDialog mCaterBookingReserveTimeDialog;
    private int currentItem = 0;
    /**
     * A value of -1 means no position has been recorded yet, so onResume has nothing to restore.
     */
    private int mScrollPos=-1,mScrollTop=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_original_main,null);
        updateUI(contentView);
        // Passing -1 leaves out first_ctime, so the request asks for the newest page.
        sendNewRequest(-1);
        getBanner();
        return contentView;
    }
    /**
     * Each message moves mViewPager, when it is set, to currentItem; postDelayed in onResume also
     * runs its Runnable on this handler's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(currentItem);
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Restores only after the idle-scroll listener has recorded a position, and posts the
        // restore 200 ms later instead of running it inline.
        if(mScrollTop !=-1 || mScrollPos != -1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelectionFromTop(mScrollPos,mScrollTop);
                }
            },200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the current time in whole seconds under "indextime", for example 1,700,000,000,123 ms
     * becomes 1,700,000,000. It is called only after a TYPE_NEW response that has items.
     */
    private void recordClickTime() {
        SharedPreferences sp = getActivity().getSharedPreferences("the_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("indextime", System.currentTimeMillis() / 1000);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateUI(View view) {
        if(view !=null){
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_titlebar_title);
            tvTitle.setText("原创");
            view.findViewById(R.id.iv_titlebar_back).setVisibility(View.GONE);
            mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.original_main_listview);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy()
                            .setLastUpdatedLabel(label);
                    sendNewRequest(-1);
                    getBanner();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy()
                            .setLastUpdatedLabel(label);

                    // With an empty list the cursor stays 0, so last_ctime=0 is sent.
                    long ctime = 0;
                    // For example, with 20 items the createTime of the item at index 19 becomes
                    // last_ctime.
                    if(mOriginalObjectList!=null&&mOriginalObjectList.size()>0){
                        ctime = mOriginalObjectList.get(mOriginalObjectList.size()-1).getCreateTime();
                    }
                    sendNextRequest(ctime);
                }
            });
            mListView = mPullRefreshListView.getRefreshableView();
            // BOTH turns on pull-down (newest page) and pull-up (next page) together.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.original_main_list_header,null);
            mOriginalMainAdapter = new OriginalMainAdapter(getActivity());
            mListView.setAdapter(mOriginalMainAdapter);
            mListView.addHeaderView(mListHeadView);
            mBannerLinearLayout = (LinearLayout) mListHeadView.findViewById(R.id.original_banner_ll);
            mDotLinearLayout = (LinearLayout) mListHeadView.findViewById(R.id.original_dot_linearlayout);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With the offset below, tapping position 5 opens the item at index 3.
                    if(mOriginalObjectList==null || mOriginalObjectList.size()<1){
                        return;
                    }
                    // the two leading rows are headers, not list items
                    int index = position-2;
                    // Negative indexes come from header rows and too-large ones from rows past the
                    // data, and both are ignored.
                    if(index<0 || index>=mOriginalObjectList.size()){
                        return;
                    }
                    OriginalObject originalObject = mOriginalObjectList.get(index);
                    if(originalObject==null){
                        return;
                    }
                    String tid = originalObject.tid;
                    // Items without a tid cannot open a detail page, so the tap does nothing.
                    if(TextUtils.isEmpty(tid)){
                        return ;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OriginalDetailActivity.class);
                    intent.putExtra("tid", tid);
                    OriginalMainFragment.this.startActivity(intent);
                }
            });
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only a settled scroll is recorded. mScrollTop is the first visible child's
                    // top offset in pixels, 0 if no child exists, so setSelectionFromTop returns
                    // to the same pixel offset.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        mScrollPos = mListView.getFirstVisiblePosition();
                        View v = mListView.getChildAt(0);
                        mScrollTop = ( v == null ) ? 0 : v.getTop();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

        }
    }
    public void initViews(Bundle savedInstanceState) {
    }


    /**
     * The only caller value is -1, which leaves out first_ctime; any other value, for example
     * 1500, would be sent as first_ctime=1500.
     */
    private void sendNewRequest(long ctime) {
        // Without a network no request is sent. The toast hints at pulling down again only when
        // the list is still empty. As in sendNextRequest, the pull indicator is closed here.
        if (!NetWorkUtil.isNetworkConnected()) {
            if(mOriginalObjectList != null){
                if(mOriginalObjectList.size() == 0){
                    LToast.showToast("网络不给力,下拉再试一下");
                }else {
                    LToast.showToast("网络不给力");
                }
            }
            if(mPullRefreshListView!=null){
                mPullRefreshListView.onRefreshComplete();
            }
            return;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/original/lists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", TYPE_NEW);
        if(ctime!=-1){
            params.put("first_ctime", String.valueOf(ctime));
        }
        // The uid is read from the account's user data on every request.
        params.put("uid", AccountManager.getInstance().getUserData().uid);

        httpHandler = new MyHttpResponseHandler();
        httpHandler.setRefreshType(TYPE_NEW);
        HttpUtil.newGet(builder.build().toString(), params, httpHandler);
    }
    /**
     * Uses the same endpoint as sendNewRequest, but with type "next" and last_ctime as the cursor.
     * When offline it shows the same toasts and closes the pull indicator.
     */
    private void sendNextRequest(long ctime) {
        if (!NetWorkUtil.isNetworkConnected()) {
            if(mOriginalObjectList != null){
                if(mOriginalObjectList.size() == 0){
                    LToast.showToast("网络不给力,下拉再试一下");
                }else {
                    LToast.showToast("网络不给力");
                }
            }
            if(mPullRefreshListView!=null){
                mPullRefreshListView.onRefreshComplete();
            }
            return;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/original/lists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", TYPE_NEXT);
        params.put("last_ctime",String.valueOf(ctime));
        params.put("uid", AccountManager.getInstance().getUserData().uid);

        httpHandler = new MyHttpResponseHandler();
        httpHandler.setRefreshType(TYPE_NEXT);
        HttpUtil.newGet(builder.build().toString(), params, httpHandler);
    }
    /**
     * Unlike the list requests, this one skips the network check and sends no parameters; its
     * response alone decides whether the banner area is shown.
     */
    private void getBanner(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/original/banner");

        Map<String, String> params = new HashMap<String, String>();
        HttpUtil.newGet(builder.build().toString(), params, bannerHttpHandler);
    }
    private AsyncHttpResponseHandler bannerHttpHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // A response that arrives after the fragment has left its activity is dropped.
            if (TextUtils.isEmpty(responseString) || getActivity() == null) {
                return;
            }
            OriginalBanner originalBanner=null;
            try{
                originalBanner = JSONObject.parseObject(responseString, OriginalBanner.class);
            }catch (JSONException e){
                mBannerLinearLayout.setVisibility(View.GONE);
                return;
            }
            if(originalBanner==null){
                return;
            }
            OriginalBanner.Data data = originalBanner.data;
            if(data == null){
                return;
            }
            ArrayList<OriginalBanner.Content> contentList = data.contentList;
            if(contentList == null){
                return ;
            }
            mBannerContentList = contentList;
            if(mBannerContentList.size()>0) {
                ArrayList<String> urlist = new ArrayList<String>();
                for(OriginalBanner.Content content:mBannerContentList){
                    urlist.add(content.url);
                }
                // The banner is built from the content list and its size. The container is emptied
                // first, so repeated pull-downs replace the banner rather than stack new ones.
                BannerView bannerView = new BannerView(getActivity(),mBannerContentList.size() , mBannerContentList,"yuanchuang");
                mBannerLinearLayout.setVisibility(View.VISIBLE);
                mBannerLinearLayout.removeAllViews();
                mBannerLinearLayout.addView(bannerView);
            }else{
                // An empty content list hides the banner area.
                mBannerLinearLayout.setVisibility(View.GONE);
            }
        }
        // A failed banner request changes nothing, so any earlier banner stays.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }
    };

    /**
     * Each list request gets a new handler, its refresh type set just before the GET, so when two
     * requests overlap, each response is handled with the type of its own request.
     */
    private MyHttpResponseHandler httpHandler = new MyHttpResponseHandler();
    /**
     * The refresh type defaults to TYPE_NEW, so a handler that never had setRefreshType called
     * treats its response as a fresh page.
     */
    public class MyHttpResponseHandler extends TextHttpResponseHandler {
        private String refreshType = TYPE_NEW;

        public void setRefreshType(String refreshType) {
            this.refreshType = refreshType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A response that arrives after the fragment is detached is ignored, so getActivity is
            // never used while null.
            if(getActivity()==null){
                return;
            }
            Toast.makeText(getActivity(), "请求失败,稍后再试", Toast.LENGTH_SHORT).show();
            // Marks the adapter as done loading and redraws it, so the list does not stay in a
            // loading state after a failure.
            mOriginalMainAdapter.setLoadingDone(true);
            mOriginalMainAdapter.notifyDataSetChanged();
            if(mPullRefreshListView!=null){
                // Closing the pull indicator lets the user pull again.
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if(getActivity()==null){
                return;
            }
            if(TextUtils.isEmpty(responseString)){
                Toast.makeText(getActivity(), "请求失败,稍后再试", Toast.LENGTH_SHORT).show();
                mOriginalMainAdapter.setLoadingDone(true);
                mOriginalMainAdapter.notifyDataSetChanged();
            }else{
                // Any non-null parse result, even an empty list, calls removePushObject(2). Only a
                // non-empty result changes the list.
                ArrayList<OriginalObject> newOriginalObjects = OriginalObject.getOriginalListByContent(responseString);
                if(newOriginalObjects!=null){
                    PushManager.getInstance().removePushObject(2);
                }
                if(newOriginalObjects!=null && newOriginalObjects.size()>0){
                    // Clearing and then adding at index 0 replaces the whole list. This branch
                    // also records the time and clears red point 0, and the cast needs the host
                    // activity to be a MainActivity.
                    if(refreshType.equals(TYPE_NEW)){
                        // 插入数据到head
                        if(mOriginalObjectList!=null){

                            mOriginalObjectList.clear();
                            mOriginalObjectList.addAll(0, newOriginalObjects);

                            mOriginalMainAdapter.setLoadingDone(true);
                            mOriginalMainAdapter.setContent(mOriginalObjectList);
                            mOriginalMainAdapter.notifyDataSetChanged();
                            recordClickTime();
                            ((MainActivity)getActivity()).clearRedPoint(0);
                        }
                    }else if(refreshType.equals(TYPE_APPEND)){
                        // Prepends without clearing: existing [c, d] plus new [a, b] gives [a, b,
                        // c, d].
                        if(mOriginalObjectList!=null){
                            // 插入数据到head
                            mOriginalObjectList.addAll(0,newOriginalObjects);

                            mOriginalMainAdapter.setLoadingDone(true);
                            mOriginalMainAdapter.setContent(mOriginalObjectList);
                            mOriginalMainAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // Any other type, in practice TYPE_NEXT, appends at the end. For example,
                        // 20 held items plus 10 new ones fill indexes 20 to 29, and the new last
                        // item becomes the next paging cursor.
                        if(mOriginalObjectList!=null){
                            int size = mOriginalObjectList.size();
                            // 插入数据到最后
                            mOriginalObjectList.addAll(size,newOriginalObjects);

                            mOriginalMainAdapter.setLoadingDone(true);
                            mOriginalMainAdapter.setContent(mOriginalObjectList);
                            mOriginalMainAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // An empty or unparsable response marks the adapter done when the list is
                    // still empty. Otherwise it shows a toast and keeps the current items.
                    if(mOriginalObjectList!=null){
                        if(mOriginalObjectList.size() == 0){
                            mOriginalMainAdapter.setLoadingDone(true);
                            mOriginalMainAdapter.notifyDataSetChanged();
                        }else {
                            LToast.showToast("暂无更多内容");
                        }
                    }
                }
            }
            // Every success path, with content or without, ends by closing the pull indicator.
            if(mPullRefreshListView!=null){
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mBannerLinearLayout is assigned in updateUI during onCreateView, so it is set by the
        // time this runs. Removing its children drops the banner view when the view hierarchy is
        // torn down.
        mBannerLinearLayout.removeAllViews();
    }
}
