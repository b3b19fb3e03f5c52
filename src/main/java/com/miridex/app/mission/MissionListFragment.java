/*
 * Shows the task screen as a grid of tiles, choosing the tile set from the logged-in user's type
 * and handing it to MissionListAdapter. The adapter both draws the tiles and opens each tile's
 * activity on click. The tile objects are static and shared, so refreshRedPoint writes the current
 * push counts straight into them and then asks the adapter to redraw. Counts are refreshed on
 * every resume and on each PushEventObject delivered through EventBus. That subscription is
 * registered in onCreate and removed in onDestroy.
 */
package com.miridex.app.mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseFragment;
import com.miridex.app.mission.adapter.MissionListAdapter;
import com.miridex.app.mission.contract.ContractListActivity;
import com.miridex.app.mission.order.ConsultOrderMissionListActivity;
import com.miridex.app.mission.order.RushOrderMissionListActivity;
import com.miridex.app.mission.revenue.AdmireRevenueListActivity;
import com.miridex.app.mission.revenue.OrderRevenueListActivity;
import com.miridex.app.push.PushEventObject;
import com.miridex.app.push.PushManager;

import de.greenrobot.event.EventBus;

public class MissionListFragment extends BaseFragment {

    /**
     * Each tile pairs an icon, a label, a background drawable and the activity class to open. The
     * same instances appear in both role arrays, so a count written to one is seen by whichever
     * array is showing.
     */
    private static final MissionItem CONSULT_ORDERS_ITEM = new MissionItem(
            R.drawable.mission_item_consult_orders,
            "询购管理",
            R.drawable.mission_item_consult_orders_background,
            ConsultOrderMissionListActivity.class);

    private static final MissionItem RUSH_ORDERS_ITEM = new MissionItem(
            R.drawable.mission_item_rush_orders,
            "抢购管理",
            R.drawable.mission_item_rush_orders_background,
            RushOrderMissionListActivity.class);

    private static final MissionItem ADMIRE_INCOME_ITEM = new MissionItem(
            R.drawable.mission_item_admire_income,
            "赞赏收入",
            R.drawable.mission_item_admire_income_background,
            AdmireRevenueListActivity.class);

    private static final MissionItem ADVERTISE_INCOME_ITEM = new MissionItem(
            R.drawable.mission_item_advertise_income,
            "广告收入",
            R.drawable.mission_item_advertise_income_background,
            OrderRevenueListActivity.class);

    private static final MissionItem CONTRACTS_ITEM = new MissionItem(
            R.drawable.mission_item_contracts,
            "合同管理",
            R.drawable.mission_item_contracts_background,
            ContractListActivity.class);

    /**
     * Media owners see all five tiles, and this order is the grid order.
     */
    private static final MissionItem[] MEDIA_OWNER_ITEMS = {
            CONSULT_ORDERS_ITEM, RUSH_ORDERS_ITEM, ADMIRE_INCOME_ITEM, ADVERTISE_INCOME_ITEM, CONTRACTS_ITEM
    };

    /**
     * Advertisers get three tiles, leaving out the two revenue tiles.
     */
    private static final MissionItem[] ADVERTISE_OWNER_ITEMS = {
            CONSULT_ORDERS_ITEM, RUSH_ORDERS_ITEM, CONTRACTS_ITEM
    };

    /**
     * Stays null when there is no user data or the type is neither 1 nor 2; the adapter then
     * reports zero tiles.
     */
    private MissionItem[] items = null;

    private MissionListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mission, null);
        // INVISIBLE rather than GONE keeps the back arrow's space, so the title keeps its place in
        // the layout.
        rootView.findViewById(R.id.iv_titlebar_back).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_titlebar_title)).setText("任务");
        GridView listView = ((GridView) rootView.findViewById(R.id.mission_list_view));

        // User type 2 is a media owner, type 1 an advertiser.
        if (AccountManager.getInstance().getUserData() != null) {
            if (AccountManager.getInstance().getUserData().type == 2) {
                items = MEDIA_OWNER_ITEMS;
            } else if (AccountManager.getInstance().getUserData().type == 1) {
                items = ADVERTISE_OWNER_ITEMS;
            }
        }

        // The adapter holds this array reference, so later changes to the tiles' redPoint fields
        // show after notifyDataSetChanged without building a new adapter.
        adapter = new MissionListAdapter(getActivity(), items);

        listView.setAdapter(adapter);
        // The adapter also serves as the click listener and starts the tapped tile's jumpTo
        // activity.
        listView.setOnItemClickListener(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes counts each time the screen returns to the front. This picks up counts
        // cleared elsewhere, such as ContractListActivity removing the push object that feeds the
        // contracts tile.
        refreshRedPoint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the fragment subscribed for its
        // whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this method by name and calls it on the main thread for each posted
     * PushEventObject, so the view updates run on the UI thread. The event's contents are not
     * read.
     */
    public void onEventMainThread(PushEventObject event) {
        refreshRedPoint();
    }

    public void refreshRedPoint() {
        // Each order tile sums two push counters, while the revenue and contract tiles read one
        // counter apiece. For example, counts 2 and 3 give the consult tile 5. Tiles from both
        // role arrays are updated even when they are not shown.
        CONSULT_ORDERS_ITEM.redPoint = PushManager.getInstance().getPushObject(5) +
                PushManager.getInstance().getPushObject(6);
        RUSH_ORDERS_ITEM.redPoint = PushManager.getInstance().getPushObject(7) +
                PushManager.getInstance().getPushObject(8);
        ADMIRE_INCOME_ITEM.redPoint = PushManager.getInstance().getPushObject(10);
        ADVERTISE_INCOME_ITEM.redPoint = PushManager.getInstance().getPushObject(11);
        CONTRACTS_ITEM.redPoint = PushManager.getInstance().getPushObject(9);
        ((MainActivity) getActivity()).updateRedPoint();
        adapter.notifyDataSetChanged();
    }

    /**
     * Mutable holder for one tile; redPoint starts at 0 and is set by refreshRedPoint.
     */
    public static class MissionItem {
        public int icon;
        public String label;
        public int background;
        public Class jumpTo;
        public int redPoint;

        public MissionItem(int icon, String label, int background, Class jumpTo) {
            this.icon = icon;
            this.label = label;
            this.background = background;
            this.jumpTo = jumpTo;
        }
    }

}
