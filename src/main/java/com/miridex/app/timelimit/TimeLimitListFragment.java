/*
 * Shows a pull-to-refresh list of flash-sale items under a header that can hold a banner, with
 * both loaded over HTTP. onCreateView builds the views first and then starts the banner request
 * and a first "new" list request. Pulling down sends another "new" request whose response replaces
 * the list. Pulling up sends a "next" request keyed by the last item's fsid, and its response is
 * appended. Every list request gets its own MyHttpResponseHandler tagged with its type, which
 * merges results into the shared mTimeLimitListModelList and hands that list to the adapter. A tap
 * on an item is routed by the user's account type: type 2 sees a notice dialog and type 1 opens a
 * detail screen.
 */
package com.miridex.app.timelimit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.miridex.app.original.widget.BannerView;
import com.miridex.app.push.PushManager;
import com.miridex.app.timelimit.adapter.TimeLimitListAdapter;
import com.miridex.app.timelimit.bean.TimeLimitBanner;
import com.miridex.app.timelimit.bean.TimeLimitListMainModel;
import com.miridex.app.timelimit.bean.TimeLimitListModel;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.LToast;
import com.miridex.app.util.NetWorkUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class TimeLimitListFragment extends BaseFragment {
    private View                        mRootView;
    private View                        mHeadView;
    private LinearLayout mBannerLayout;
    private PullToRefreshListView mPullRefreshListView;
    private ListView                   mListView;
    private TimeLimitListAdapter       mTimeLimitListAdapter;
    /**
     * Backing list shared by the response handlers and the item-click listener. The adapter
     * receives this same list through setContent after each merge, so its order is the display
     * order below the headers.
     */
    private ArrayList<TimeLimitListMainModel> mTimeLimitListModelList  = new ArrayList<TimeLimitListMainModel>();
    /**
     * A single dialog reused for every notice tap; setContentView swaps in a freshly inflated view
     * each time.
     */
    private Dialog                    mDialog;
    /**
     * Holds whichever list response parsed most recently, overwritten on each successful parse.
     */
    private TimeLimitListModel         timeLimitListModel;
    /**
     * These values go out as the "type" query parameter and also pick the merge mode in
     * MyHttpResponseHandler.onSuccess.
     */
    public static final String         TYPE_NEW  = "new";
    public static final String         TYPE_NEXT = "next";
    public static final String         TYPE_APPEND = "append";

    /**
     * sendNewRequest and sendNextRequest each replace this with a new instance before every
     * request.
     */
    private MyHttpResponseHandler      myHttpHandler = new MyHttpResponseHandler();
    /**
     * Banner handler: a failed request is ignored, so the banner layout keeps whatever visibility
     * it already has.
     */
    private AsyncHttpResponseHandler bannerHttpHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            // The response can arrive after the fragment has detached, and BannerView needs the
            // activity as its Context.
            if (!TextUtils.isEmpty(response) && getActivity() != null) {

                try {
                    TimeLimitBanner timeLimitBanner = JSONObject.parseObject(response,
                            TimeLimitBanner.class);

                    // Each nested level is checked because any of these fields may be missing from
                    // the parsed response.
                    if (timeLimitBanner != null && timeLimitBanner.data != null
                            && timeLimitBanner.data.contentList != null) {

                        ArrayList<TimeLimitBanner.Content> list = timeLimitBanner.data.contentList;
                        // An empty content list leaves the banner layout untouched.
                        if (list.size() > 0) {
                            mBannerLayout.setVisibility(View.VISIBLE);
                            ArrayList<String> strings = new ArrayList<String>();

                            for (TimeLimitBanner.Content content : list) {
                                strings.add(content.url);
                            }
                            // BannerView gets both the item count and the full content list; it is
                            // added to the header layout looked up in initOtherUI.
                            BannerView banner = new BannerView(getActivity(), list.size(), list);
                            mBannerLayout.addView(banner);
                        }
                    }

                } catch (JSONException e) {
                    // A response that cannot be parsed hides the banner area.
                    mBannerLayout.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * PagerAdapter that cycles a fixed set of image views across an effectively unbounded number
     * of pages.
     */
    class HeadAdapter extends PagerAdapter {
        private ArrayList<ImageView>           mViewList       = new ArrayList<ImageView>();
        private View[]                         mFrontFootViews = new View[2];
        private Context                        mContext;

        public HeadAdapter(Context context, ArrayList<ImageView> list) {
            mContext = context;
            mViewList = list;

        }

        public ArrayList<ImageView> getViewList() {
            return mViewList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE makes the pager appear endless; instantiateItem maps each position
            // back onto the real views by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to rebuild every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 views, position 7 maps to index 7 % 3 = 1, so one view serves many positions.
            // mViewList must not be empty, or the modulo throws ArithmeticException.
            View convertView = mViewList.get(position % mViewList.size());

            // A View can have only one parent, so a view still attached elsewhere is detached
            // first; otherwise addView would throw IllegalStateException.
            if (convertView.getParent() == null) {
                container.addView(convertView);
            } else {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
                container.addView(convertView);
            }

            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_time_limit, null);
        mDialog = new Dialog(getActivity(), R.style.Theme_Transparent);

        // Views are built before the requests start, so the handlers find mPullRefreshListView,
        // the adapter and mBannerLayout already set.
        updateUI(mRootView);
        // The banner request and the first list request run concurrently. The empty sortId means
        // no first_fsid is sent.
        getBanner();
        sendNewRequest("");
        return mRootView;
    }

    private void updateUI(View view) {
        if (view != null) {
            // The header has to exist before initListView adds it to the list, and before
            // initOtherUI looks up the banner layout inside it.
            mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.time_limit_main_header, null);
            initTitleBar(view);
            initListView(view);
            initOtherUI(mHeadView);
        }
    }

    private void initOtherUI(View headView) {
        mBannerLayout = (LinearLayout) headView.findViewById(R.id.time_limit_banner_linearlayout);
    }

    private void initListView(View view) {

        mPullRefreshListView =(PullToRefreshListView) view.findViewById(R.id.time_limit_listview);
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks; Mode.BOTH below turns
        // on both gestures.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the last-updated label.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                sendNewRequest("");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // "0" is sent when nothing has loaded yet. Otherwise the last item's fsid marks
                // where the next page starts, e.g. items with fsids 30, 29, 28 send "28".
                String sortId = "0";
                if (mTimeLimitListModelList != null && mTimeLimitListModelList.size() > 0) {
                    sortId = mTimeLimitListModelList.get(mTimeLimitListModelList.size() - 1).fsid;
                }

                sendNextRequest(sortId);
            }
        });


        mListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mTimeLimitListAdapter = new TimeLimitListAdapter(getActivity());

        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        mListView.addHeaderView(mHeadView);
        mListView.setAdapter(mTimeLimitListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // A tap needs an attached activity and loaded user data. Type 2 accounts get the
                // notice dialog, type 1 accounts open the detail screen, and other types do
                // nothing.
                if (TimeLimitListFragment.this.getActivity() != null
                        && AccountManager.getInstance().getUserData() != null) {

                        if (AccountManager.getInstance().getUserData().type == 2) {
                            View dialogView = LayoutInflater.from(TimeLimitListFragment.this.getActivity()).inflate(R.layout.time_limit_noprice, null);
                            String content = "仅限广告主抢购,媒体主报名可至"+"\""+"派吧"+"\""+"PC端"+"\"发布限时抢"+"\""+"提交申请";
                            TextView dialogContent = (TextView) dialogView.findViewById(R.id.time_limit_noprice_content);
                            dialogContent.setText(content);
                            TextView dialogBtn = (TextView) dialogView.findViewById(R.id.time_limit_noprice_sure);
                            dialogBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mDialog!=null) {
                                        mDialog.dismiss();
                                    }

                                }
                            });
                            // Content is set before show, and the window size after it, so the
                            // dialog is 300 dp wide and as tall as its content.
                            mDialog.setContentView(dialogView);
                            if (!mDialog.isShowing()) {
                                mDialog.show();
                            }
                            // 300 dp becomes 600 px at density 2.0.
                            mDialog.getWindow().setLayout(dip2px(getActivity(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);


                        } else if (AccountManager.getInstance().getUserData().type == 1
                        && mTimeLimitListModelList != null
                        && position - 2 >= 0 && position - 2 < mTimeLimitListModelList.size()
                        && mTimeLimitListModelList.get(position-2) != null){
                            // position 减去列表的两个头部即为数据下标
                            TimeLimitListMainModel item = mTimeLimitListModelList.get(position-2);
                            // The detail screen receives the tapped item's fsid and oaid, plus a
                            // fixed type of 1.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), TimeLimitDetailActivity.class);
                            intent.putExtra("fsid", item.fsid);
                            intent.putExtra("oaid", item.oaid);
                    intent.putExtra("type", 1);
                            startActivity(intent);
                        }



                }
            }
        });
    }
    // 记录点击时间
    private void recordClickTime() {
        // Stores the current time in whole seconds under "limittime"; apply() writes in the
        // background without blocking the UI thread.
        SharedPreferences sp = getActivity().getSharedPreferences("the_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("limittime", System.currentTimeMillis() / 1000);
        editor.apply();
    }
    // 请求最新的抢购信息
    private void sendNewRequest(String sortId) {
        // Offline, the toast depends on whether anything is shown yet, and onRefreshComplete stops
        // the pull spinner because no response will come to stop it.
        if (!NetWorkUtil.isNetworkConnected()) {
            if (mTimeLimitListModelList != null) {
                if (mTimeLimitListModelList.size() == 0) {
                    LToast.showToast("网络不给力,下拉再试一下");
                } else {
                    LToast.showToast("网络不给力");
                }

            }
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
            return;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/flashsale/lists");
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", TYPE_NEW);
        // An empty sortId, which every caller here passes, leaves first_fsid out of the query.
        if (!TextUtils.isEmpty(sortId)) {
            params.put("first_fsid", sortId);
        }
        // Each request gets its own handler, which knows how to merge this response.
        myHttpHandler = new MyHttpResponseHandler();
        myHttpHandler.setRefreshType(TYPE_NEW);
        HttpUtil.newGet(builder.build().toString(), params, myHttpHandler);

    }

    // 请求下一组抢购信息
    private void sendNextRequest(String sortId) {
        // Offline handling matches sendNewRequest, including ending the refresh spinner.
        if (!NetWorkUtil.isNetworkConnected()) {
            if (mTimeLimitListModelList != null) {
                if (mTimeLimitListModelList.size() == 0) {
                    LToast.showToast("网络不给力,下拉再试一下");
                } else {
                    LToast.showToast("网络不给力");
                }

            }
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
            return;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/flashsale/lists");
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", TYPE_NEXT);
        // last_fsid is always sent, as "0" when the list is empty.
        params.put("last_fsid", sortId);
        myHttpHandler = new MyHttpResponseHandler();
        // TYPE_NEXT sends the response to the append-at-end branch of onSuccess.
        myHttpHandler.setRefreshType(TYPE_NEXT);
        HttpUtil.newGet(builder.build().toString(), params, myHttpHandler);

    }


    /**
     * Merges one list response into mTimeLimitListModelList and the adapter, then ends the
     * pull-to-refresh state.
     */
    public class MyHttpResponseHandler extends TextHttpResponseHandler {
        /**
         * The type of the one request that this handler serves, so overlapping pull-down and
         * pull-up responses are each merged by their own type.
         */
        private String refreshType = TYPE_NEW;

        /**
         * Must be called before the handler is passed to HttpUtil.newGet, since onSuccess reads
         * refreshType to choose the merge.
         */
        public void setRefreshType(String refreshType) {
            this.refreshType = refreshType;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {

            // On failure, when still attached, shows an error toast, marks the adapter's loading
            // done, refreshes it and stops the spinner.
            if (TimeLimitListFragment.this.getActivity() != null) {
                Toast.makeText(TimeLimitListFragment.this.getActivity(), "获取数据失败。",
                        Toast.LENGTH_SHORT).show();
                mTimeLimitListAdapter.setLoadingDone(true);
                mTimeLimitListAdapter.notifyDataSetChanged();
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseString) {
            // Skips all UI work once the fragment is detached, as onFailure does.
            if (TimeLimitListFragment.this.getActivity() == null) {
                return;
            }
            if (!TextUtils.isEmpty(responseString)) {
                // Starts empty so a parse error or missing content falls through to the no-data
                // branch below.
                ArrayList<TimeLimitListMainModel> subList = new ArrayList<TimeLimitListMainModel>();

                // A JSONException is caught, leaving subList empty.
                try {
                    timeLimitListModel = JSONObject.parseObject(
                            responseString, TimeLimitListModel.class);
                    if (timeLimitListModel != null && timeLimitListModel.data != null
                            && timeLimitListModel.data.content != null)
                    subList = timeLimitListModel.data.content;
                } catch (JSONException e) {

                }

                if (mTimeLimitListModelList != null) {

                    if (subList != null && subList.size() > 0) {
                        // TYPE_NEW replaces the list. It also removes push object 3, records the
                        // time and clears red point 1; the cast requires the host activity to be a
                        // MainActivity.
                        if (refreshType.equals(TYPE_NEW)) {
                            mTimeLimitListModelList.clear();
                            mTimeLimitListModelList.addAll(0, subList);
                            mTimeLimitListAdapter.setLoadingDone(true);
                            mTimeLimitListAdapter
                                    .setContent(mTimeLimitListModelList);
                            mTimeLimitListAdapter.notifyDataSetChanged();
                            PushManager.getInstance().removePushObject(3);

                            recordClickTime();
                            ((MainActivity)getActivity()).clearRedPoint(1);

                        } else if (refreshType.equals(TYPE_APPEND)) {
                            // TYPE_APPEND puts the new items first: [A, B] plus [C] becomes [C, A,
                            // B].
                            mTimeLimitListModelList.addAll(0,subList);
                            mTimeLimitListAdapter.setLoadingDone(true);
                            mTimeLimitListAdapter
                                    .setContent(mTimeLimitListModelList);
                            mTimeLimitListAdapter.notifyDataSetChanged();
                        } else {
                            // Any other type, including TYPE_NEXT, appends at the end: [A, B] plus
                            // [C] becomes [A, B, C].
                            int lastDataIndex = mTimeLimitListModelList.size();
                            mTimeLimitListModelList.addAll(lastDataIndex,subList);
                            mTimeLimitListAdapter.setLoadingDone(true);
                            mTimeLimitListAdapter
                                    .setContent(mTimeLimitListModelList);
                            mTimeLimitListAdapter.notifyDataSetChanged();

                        }
                    } else {
                        // An empty page with nothing shown only marks loading done on the adapter.
                        // With items already shown, a toast says there is no more content.
                        if (mTimeLimitListModelList != null) {
                            if (mTimeLimitListModelList.size() == 0) {
                                mTimeLimitListAdapter.setLoadingDone(true);
                                mTimeLimitListAdapter.notifyDataSetChanged();
                            } else {
                                LToast.showToast("暂无更多内容");
                            }
                        }

                    }
                }
            } else {
                // An empty body counts as a failure: error toast, loading marked done.
                Toast.makeText(TimeLimitListFragment.this.getActivity(), "获取数据失败。",
                        Toast.LENGTH_SHORT).show();
                mTimeLimitListAdapter.setLoadingDone(true);
                mTimeLimitListAdapter.notifyDataSetChanged();
            }
            // Reached by every attached path, so the pull spinner stops after each response.
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * Sets the fixed title and hides the back button, since this screen has no back action.
     */
    private void initTitleBar(View view) {
        TextView titleView = (TextView) view
                .findViewById(R.id.tv_titlebar_title);
        titleView.setText("限时抢");
        ImageView backView = (ImageView) view
                .findViewById(R.id.iv_titlebar_back);
        backView.setVisibility(View.GONE);
    }

    /**
     * Banner request with no query parameters; bannerHttpHandler fills mBannerLayout on success.
     */
    private void getBanner() {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/flashsale/banner");

        Map<String, String> params = new HashMap<String, String>();
        HttpUtil.newGet(builder.build().toString(), params,
                bannerHttpHandler);

    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating to round: 300 dp at density 1.5 gives 450 + 0.5 = 450.5,
        // which truncates to 450 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
