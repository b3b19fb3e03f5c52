/*
 * Ranking screen: a pull-to-refresh list of public rankings, with a swiping banner pager of the
 * user's own ranks above it. loadBillBoards sends the /rank/lists GET and records in the reload
 * field whether the reply should replace or extend the list. The single
 * billBoardListRequestHandler reads that field, rebuilds the banners when the reply has a mine
 * list, and merges content into BillBoardAdapter. A background thread ticks every ten seconds to
 * advance the pager through handler, and onDestroyView stops it.
 */
package com.miridex.app.billboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.billboard.adapter.BillBoardAdapter;
import com.miridex.app.billboard.adapter.BillBoardPagerAdapter;
import com.miridex.app.billboard.bean.BillBoardListObject;
import com.miridex.app.billboard.bean.BillBoardObject;
import com.miridex.app.push.PushManager;
import com.miridex.app.search.SearchActivity;
import com.miridex.app.timelimit.TimeLimitDetailActivity;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.IntentUtils;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class BillBoardFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    
    /**
     * Index the pager moves to on each timer tick; it is reset to 0 whenever a new banner set is
     * built.
     */
    private int billBoardViewPagerTargetItem;
    private ViewPager billBoardViewPager;
    private ViewGroup billBoardViewPagerPageControl;
    /**
     * Null until a reply carries a non-empty mine list; until then the timer sends nothing.
     */
    private Handler handler;
    /**
     * One thread per view: created in onCreateView only when null, then interrupted and nulled in
     * onDestroyView.
     */
    private Thread billBoardViewPagerTimer;
    private PullToRefreshListView billBoardListView;
    private BillBoardAdapter billBoardAdapter;
    /**
     * Holds the last non-empty mine list; a later reply without one keeps it, so the rank group is
     * hidden only if none ever arrived.
     */
    private List<BillBoardObject> myRank;
    private ViewGroup myRankViewGroup;
    /**
     * Mode of the most recent request, read by the shared response handler: true replaces the list
     * and false appends to it.
     */
    private boolean reload;
    private LinearLayout llSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        View contentView = inflater.inflate(R.layout.fragment_bill_board, null);
        
        contentView.findViewById(R.id.iv_titlebar_back).setVisibility(View.INVISIBLE);
        ((TextView)contentView.findViewById(R.id.tv_titlebar_title)).setText("搜索");
        
        myRankViewGroup = (ViewGroup)contentView.findViewById(R.id.bill_board_my_rank_view_group);
        // Users of type 1 never see the personal rank group. The type 2 branch changes nothing,
        // and a null user leaves the first response to decide.
        if (AccountManager.getInstance().getUserData() != null) {
            if (AccountManager.getInstance().getUserData().type == 2) {
            }
            if (AccountManager.getInstance().getUserData().type == 1) {
                myRankViewGroup.setVisibility(View.GONE);
            }
        }
        
        billBoardViewPager = (ViewPager)contentView.findViewById(R.id.bill_board_view_pager);
        billBoardViewPagerPageControl = (ViewGroup)contentView
                .findViewById(R.id.fragment_bill_board_view_pager_page_control);
        
        llSearch = (LinearLayout) contentView.findViewById(R.id.ll_search);
        
        billBoardAdapter = new BillBoardAdapter(getActivity());
        billBoardListView = (PullToRefreshListView)contentView.findViewById(R.id.bill_board_list_view);
        billBoardListView.getRefreshableView().setAdapter(billBoardAdapter);
        billBoardListView.getRefreshableView().setOnItemClickListener(billBoardAdapter);
        // BOTH turns on the pull-down (reload from the top) and pull-up (next page) callbacks
        // below.
        billBoardListView.setMode(PullToRefreshBase.Mode.BOTH);
        billBoardListView.setOnRefreshListener(this);
        // The first request is a reload, so the list starts from this reply alone.
        loadBillBoards(true);
        
        if (billBoardViewPagerTimer == null) {
            billBoardViewPagerTimer = new Thread() {
                
                @Override
                public void run() {
                    // The loop ends when the interrupt flag is seen between ticks, or when
                    // interrupt() wakes the sleep with InterruptedException.
                    while (!isInterrupted()) {
                        try {
                            // Ten seconds pass between ticks. An empty Message is enough because
                            // handleMessage ignores its contents.
                            Thread.sleep(10000);
                            if (handler != null) {
                                Message message = new Message();
                                handler.sendMessage(message);
                            }
                        } catch (InterruptedException e) {
                            // onDestroyView stops the timer.
                            return;
                        }
                    }
                }
            };
            billBoardViewPagerTimer.start();
        } 
        
        llSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtils.to(getActivity(), SearchActivity.class);
			}
		});
     
        return contentView;
    }
    
    /**
     * Example: with 20 items shown, a pull-up sends type=next with last_rkid set to item 20's
     * rank_id, while a pull-down sends type=new with no last_rkid. A next-page call on an empty
     * list omits last_rkid.
     */
    private void loadBillBoards(boolean reload) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        uriBuilder.encodedPath("/rank/lists");
        
        Map<String, String> params = new HashMap<String, String>();
        // uid and token from AccountManager go with every request.
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        if (reload) {
            params.put("type", "new");
        } else {
            params.put("type", "next");
            List<BillBoardObject> billBoards = billBoardAdapter.getBillBoards();
            if (billBoards != null && billBoards.size() > 0) {
                params.put("last_rkid", billBoards.get(billBoards.size() - 1).rank_id);
            }
        }
        // This is set before sending because the shared callback has no other way to tell which
        // mode it answers; a newer request overwrites it.
        this.reload = reload;
        HttpUtil.newGet(uriBuilder.build().toString(), params, billBoardListRequestHandler);
    }
    
    private AsyncHttpResponseHandler billBoardListRequestHandler = new TextHttpResponseHandler() {
        
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            // getActivity() is null once the fragment is detached, so late replies are dropped
            // before they touch toasts or views.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "获取榜单数据失败。", Toast.LENGTH_SHORT).show();
            
            // Each exit path ends loading in the adapter, redraws and calls onRefreshComplete so
            // the pull indicator stops; leaving this out would keep the list in its refreshing
            // state.
            billBoardAdapter.setLoadingDone(true);
            billBoardAdapter.notifyDataSetChanged();
            billBoardListView.onRefreshComplete();
        }
        
		@Override
        public void onSuccess(int statusCode, Header[] headers, final String responseString) {
            if (getActivity() == null) {
                return;
            }
            if (responseString == null || responseString.length() == 0) {
                billBoardAdapter.setLoadingDone(true);
                billBoardAdapter.notifyDataSetChanged();
                billBoardListView.onRefreshComplete();
                return;
            }
            
            Log.d("debug", "bill board:" + responseString);
            
            BillBoardListObject billBoardListObject = null;
            try {
                billBoardListObject = JSONObject.parseObject(responseString, BillBoardListObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // A parse failure (only printed), a non-zero errno or a missing data all end loading
            // and leave the current list unchanged.
            if (billBoardListObject == null || billBoardListObject.errno != 0
                    || billBoardListObject.data == null) {
                billBoardAdapter.setLoadingDone(true);
                billBoardAdapter.notifyDataSetChanged();
                billBoardListView.onRefreshComplete();
                return;
            }
            
            // 个人榜单
            if (billBoardListObject.data.mine != null && billBoardListObject.data.mine.size() > 0) {
                myRank = billBoardListObject.data.mine;
                
                final List<View> bannerViews = new ArrayList<View>();
                // One banner view is built per entry in mine. billBoard is final, so each click
                // listener captures its own entry.
                for (int i = 0; i < billBoardListObject.data.mine.size(); i++) {
                    final BillBoardObject billBoard = billBoardListObject.data.mine.get(i);
                    
                    View bannerView = getActivity().getLayoutInflater().inflate(
                            R.layout.fragment_bill_board_banner, null);
                    
                    TextView rankTextView = (TextView)bannerView
                            .findViewById(R.id.bill_board_rank_text_view);
                    
                    // rank stays 0 when the string is empty or not an integer, and the label is
                    // then blanked. For example, "1", "2" and "3" each get their own color, "7"
                    // gets grey and "abc" shows nothing.
                    int rank = 0;
                    if (!TextUtils.isEmpty(billBoard.rank)) {
                        try {
                            rank = Integer.parseInt(billBoard.rank);
                        } catch (Exception e) {
                        }
                    }
                    if (rank > 0) {
                        if (rank == 1) {
                            rankTextView.setTextColor(Color.argb(255, 252, 70, 30));
                        } else if (rank == 2) {
                            rankTextView.setTextColor(Color.argb(255, 255, 150, 0));
                        } else if (rank == 3) {
                            rankTextView.setTextColor(Color.argb(255, 207, 169, 114));
                        } else {
                            rankTextView.setTextColor(Color.argb(255, 191, 191, 191));
                        }
                        rankTextView.setText(billBoard.rank);
                    } else {
                        rankTextView.setText("");
                    }
                    
                    ImageView avatarImageView = (ImageView)bannerView
                            .findViewById(R.id.bill_board_avatar_image_view);
                    ImageLoaderUtil.updateImage(avatarImageView, billBoard.pic,
                            R.drawable.user_default);
                    
                    TextView nickNameTextView = (TextView)bannerView
                            .findViewById(R.id.bill_board_nick_name_text_view);
                    nickNameTextView.setText(billBoard.nick_name);
                    
                    TextView accountTextView = (TextView)bannerView
                            .findViewById(R.id.bill_board_account_text_view);
                    accountTextView.setText(billBoard.ofc_account);
                    
                    TextView categoryTextView = (TextView)bannerView
                            .findViewById(R.id.bill_board_category_text_view);
                    categoryTextView.setText(billBoard.category);
                    
                    TextView tradeAmountTextView = (TextView)bannerView
                            .findViewById(R.id.bill_board_trade_amount_text_view);
                    tradeAmountTextView.setText(billBoard.worth);
                    
                    ImageView rankDeltaImageView = (ImageView)bannerView
                            .findViewById(R.id.bill_board_rank_delta_image_view);
                    // trend "1" shows the up arrow and "2" the down arrow; any other value hides
                    // the icon with INVISIBLE, so the row keeps its width.
                    if ("1".equals(billBoard.trend)) {
                        rankDeltaImageView.setImageResource(R.drawable.rank_up_arrow);
                        rankDeltaImageView.setVisibility(View.VISIBLE);
                    } else if ("2".equals(billBoard.trend)) {
                        rankDeltaImageView.setImageResource(R.drawable.rank_down_arrow);
                        rankDeltaImageView.setVisibility(View.VISIBLE);
                    } else {
                        rankDeltaImageView.setVisibility(View.INVISIBLE);
                    }
                    
                    // Tapping a banner opens TimeLimitDetailActivity with type 0 and that entry's
                    // oaid.
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // 打开详情页
                            Intent detailIntent = new Intent(getActivity(),
                                    TimeLimitDetailActivity.class);
                            detailIntent.putExtra("type", 0);
                            detailIntent.putExtra("oaid", billBoard.oaid);
                            BillBoardFragment.this.startActivity(detailIntent);
                        }
                    });
                    
                    bannerViews.add(bannerView);
                }
                
                // 添加ViewPager
                BillBoardPagerAdapter billBoardPagerAdapter = new BillBoardPagerAdapter(
                        getActivity(), bannerViews, billBoardViewPagerPageControl);
                billBoardViewPager.setAdapter(billBoardPagerAdapter);
                billBoardViewPager.setOnPageChangeListener(billBoardPagerAdapter);
                
                // 初始化handler
                billBoardViewPagerTargetItem = 0;
                // Each banner rebuild creates a new Handler bound to the thread running this
                // callback, replacing any earlier one. It captures this reply's bannerViews, so
                // wrap-around uses the current banner count.
                handler = new Handler() {
                    
                    @Override
                    public void handleMessage(Message msg) {
                        // Example: with 3 banners, current item 2 gives 3, which is past index 2
                        // and wraps to 0; with 1 banner, every tick sets item 0 again.
                        billBoardViewPagerTargetItem = billBoardViewPager.getCurrentItem() + 1;
                        if (billBoardViewPagerTargetItem > bannerViews.size() - 1) {
                            billBoardViewPagerTargetItem = 0;
                        }
                        billBoardViewPager.setCurrentItem(billBoardViewPagerTargetItem);
                    }
                };
            }
            // The check uses the field, not this reply, so a reply without mine does not hide
            // banners kept from an earlier one.
            if (myRank == null || myRank.size() <= 0) {
                myRankViewGroup.setVisibility(View.GONE);
            }
            
            // 公共榜单
            List<BillBoardObject> billBoards = new ArrayList<BillBoardObject>();
            // On reload the list comes from this reply alone. On a next-page load it is the
            // adapter's current items followed by the new content, in server order.
            if (!reload && billBoardAdapter.getBillBoards() != null) {
                billBoards.addAll(billBoardAdapter.getBillBoards());
            }
            billBoards.addAll(billBoardListObject.data.content);
            billBoardAdapter.setLoadingDone(true);
            billBoardAdapter.setBillBoards(billBoards);
            billBoardAdapter.notifyDataSetChanged();
            billBoardListView.onRefreshComplete();

            // Only a full reload counts as viewing the rankings: it removes push object 4, stores
            // the time and clears MainActivity's red point 2, while pull-up pages do none of this.
            // The cast requires the host to be MainActivity.
            if (reload) {
                // 移除红点
                PushManager.getInstance().removePushObject(4);
                recordClickTime();
                ((MainActivity)getActivity()).clearRedPoint(2);

            }
        }

    };

    /**
     * Stores the current time in whole seconds (for example, 12,345 ms gives 12) under "ranktime"
     * in the private "the_pref" preferences. apply() writes in the background without blocking
     * this callback.
     */
    private void recordClickTime(){
        SharedPreferences  sp = getActivity().getSharedPreferences("the_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = sp.edit();
        editor.putLong("ranktime",System.currentTimeMillis()/1000);
        editor.apply();

    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting wakes the timer's sleep so its run() returns, and nulling the field lets
        // the next onCreateView start a fresh thread. The handler field is left as it is.
        billBoardViewPagerTimer.interrupt();
        billBoardViewPagerTimer = null;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts from the top, while pull-up asks for the page after the last loaded
        // item.
        loadBillBoards(true);
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadBillBoards(false);
    }
    
}
