/*
 * Hosts five bottom tabs, each showing a fragment that is created on first use and afterwards
 * hidden and shown rather than replaced. It also keeps a red dot on each tab while that tab's push
 * types have unread counts. onCreate builds the tab views, selects tab 0, subscribes to EventBus,
 * and then fetches the counts. The fetched counts go to PushManager, the dots are redrawn, and a
 * PushEventObject is posted so other subscribers refresh. Every later PushEventObject also redraws
 * the dots on the main thread.
 */
package com.miridex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.account.AccountManager;
import com.miridex.app.bean.MsgNumObject;
import com.miridex.app.billboard.BillBoardFragment;
import com.miridex.app.mission.MissionListFragment;
import com.miridex.app.original.OriginalMainFragment;
import com.miridex.app.personalcenter.MineFragment;
import com.miridex.app.push.PushEventObject;
import com.miridex.app.push.PushManager;
import com.miridex.app.timelimit.TimeLimitListFragment;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The five tabs: 0 原创, 1 限时抢, 2 榜单, 3 任务, 4 我.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The tab number indexes TAB_LABELS, TAB_ICONS, TAB_PUSH_TYPES, tabViews and fragments.
     * tabViews and fragments are sized from TAB_LABELS, and updateRedPoint indexes tabViews by
     * TAB_PUSH_TYPES, so all these arrays must stay the same length.
     */
    private static final String[] TAB_LABELS = {"原创", "限时抢", "榜单", "任务", "我"};
    private static final int[] TAB_ICONS = {R.drawable.tab_home_btn, R.drawable.tab_square_btn,
            R.drawable.tab_communication_btn, R.drawable.tab_message_btn, R.drawable.tab_selfinfo_btn};

    /** The push types counted on each tab's red point. */
    private static final int[][] TAB_PUSH_TYPES = {{2}, {3}, {4}, {5, 6, 7, 8, 9, 10, 11}, {12, 13}};

    private final View[] tabViews = new View[TAB_LABELS.length];
    private final Fragment[] fragments = new Fragment[TAB_LABELS.length];
    /**
     * A value of -1 means no tab is selected yet, so the first selectTab has nothing to hide.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewGroup tabs = (ViewGroup) findViewById(android.R.id.tabs);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_LABELS.length; i++) {
            View tabView = inflater.inflate(R.layout.tab_item_view, tabs, false);
            ((ImageView) tabView.findViewById(R.id.imageview)).setImageResource(TAB_ICONS[i]);
            ((TextView) tabView.findViewById(R.id.textview)).setText(TAB_LABELS[i]);
            // The tag carries the tab index, which onClick unboxes and passes to selectTab.
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            tabs.addView(tabView);
            tabViews[i] = tabView;
        }
        selectTab(0);
        // Registering lets onEventMainThread receive PushEventObject posts. onDestroy unregisters,
        // so nothing is delivered to a destroyed activity.
        EventBus.getDefault().register(this);
        loadMsgNum();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches the unread counts, sending the tabs' last-visit times.
     */
    private void loadMsgNum() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/msg/num");
        // A visit time that was never saved is sent as 0.
        SharedPreferences sp = getSharedPreferences("the_pref", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("indextime", Long.toString(sp.getLong("indextime", 0)));
        params.put("limittime", Long.toString(sp.getLong("limittime", 0)));
        params.put("ranktime", Long.toString(sp.getLong("ranktime", 0)));
        HttpUtil.newGet(builder.build().toString(), params, new TextHttpResponseHandler() {
            // Failures are ignored, and the dots stay as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MsgNumObject result = null;
                // Malformed JSON is only logged; result stays null and nothing changes.
                try {
                    result = JSONObject.parseObject(responseString, MsgNumObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only errno 0 together with a data object updates the counts.
                if (result != null && result.errno == 0 && result.data != null) {
                    PushManager.getInstance().initPushMap(result.data);
                    updateRedPoint();
                    // The event is posted with a null payload so other subscribers refresh. This
                    // activity is registered too, so it receives the event and redraws the dots a
                    // second time.
                    EventBus.getDefault().post(new PushEventObject(null));
                }
            }
        });
    }

    public void onEventMainThread(PushEventObject event) {
        updateRedPoint();
    }

    /**
     * Shows each tab's red point while it has unread pushes.
     */
    public void updateRedPoint() {
        // Sums the counts of each tab's push types. For example, tab 3 adds types 5 through 11, so
        // a single unread type-8 push makes its dot visible.
        for (int tab = 0; tab < TAB_PUSH_TYPES.length; tab++) {
            int count = 0;
            for (int type : TAB_PUSH_TYPES[tab]) {
                count += PushManager.getInstance().getPushObject(type);
            }
            tabViews[tab].findViewById(R.id.iv_tab_red).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any index past 3 yields MineFragment.
     */
    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case 0:
                return new OriginalMainFragment();
            case 1:
                return new TimeLimitListFragment();
            case 2:
                return new BillBoardFragment();
            case 3:
                return new MissionListFragment();
            default:
                return new MineFragment();
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    private void selectTab(int tab) {
        // Selecting the tab that is already current does nothing.
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden rather than removed, so it keeps its view and state.
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            tabViews[currentTab].setSelected(false);
        }
        // The first visit creates and adds the fragment; later visits only show it.
        if (fragments[tab] == null) {
            fragments[tab] = createTabFragment(tab);
            transaction.add(R.id.realtabcontent, fragments[tab]);
        } else {
            transaction.show(fragments[tab]);
        }
        // commitAllowingStateLoss lets a switch go through even after the state has been saved, at
        // the cost of losing that switch if the activity is restored.
        transaction.commitAllowingStateLoss();
        tabViews[tab].setSelected(true);
        currentTab = tab;
    }

    /**
     * Hides the dot at once without changing the PushManager counts, so the next updateRedPoint
     * may show it again.
     */
    public void clearRedPoint(int tab) {
        tabViews[tab].findViewById(R.id.iv_tab_red).setVisibility(View.GONE);
    }
}
