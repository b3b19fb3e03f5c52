/*
 * Covers the mission screens for a signed-in media owner (1001) or advertiser (1002): order lists
 * and their details, contracts, and tip and ad revenue. Each test opens a list, waits for the
 * adapter to reach an expected row count, then opens a row's detail from the intent it started.
 * Where an action changes data, the test checks the backend's stored record. The list() and
 * waitForCount() helpers unwrap the pull-to-refresh list and poll its adapter.
 */
package com.miridex.app.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.AppTestCase;
import com.miridex.app.R;
import com.miridex.app.TextDialog;
import com.miridex.app.mission.contract.ContractDetailActivity;
import com.miridex.app.mission.contract.ContractListActivity;
import com.miridex.app.mission.order.ConsultOrderMissionDetailActivity;
import com.miridex.app.mission.order.ConsultOrderMissionListActivity;
import com.miridex.app.mission.order.RushOrderMissionDetailActivity;
import com.miridex.app.mission.order.RushOrderMissionListActivity;
import com.miridex.app.mission.revenue.AdmireRevenueDetailActivity;
import com.miridex.app.mission.revenue.AdmireRevenueListActivity;
import com.miridex.app.mission.revenue.OrderRevenueDetailActivity;
import com.miridex.app.mission.revenue.OrderRevenueListActivity;
import com.miridex.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MissionTest extends AppTestCase {

    /**
     * The id names a PullToRefreshListView. Its inner ListView is the one whose adapter and clicks
     * the tests use.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * Polls until the adapter holds exactly count rows, so a page that loads too many still keeps
     * waiting.
     */
    private static void waitForCount(ListView list, int count) {
        waitFor(() -> items(list).getCount() == count);
    }

    /**
     * The first page holds 5 orders and pulling up loads 2 more, making 7. The first row, clid 7,
     * is then accepted with the 500 discount option, after which the stored ad_price is 4500.
     */
    @Test
    public void mediaOwnerPagesConsultOrdersAndAcceptsOneWithADiscount() throws Exception {
        signIn("1001");
        ConsultOrderMissionListActivity orders = start(ConsultOrderMissionListActivity.class,
                new Intent().putExtra("tab_type", "1"));
        ListView list = list(orders, R.id.order_mission_list_list_view);
        waitForCount(list, 5);
        pullUp((PullToRefreshListView) orders.findViewById(R.id.order_mission_list_list_view));
        waitForCount(list, 7);

        clickItem(list, 0);
        Intent intent = waitForStarted(ConsultOrderMissionDetailActivity.class);
        assertEquals("7", intent.getStringExtra("clid"));
        assertTrue(intent.getBooleanExtra("show_operations_view", false));
        ConsultOrderMissionDetailActivity detail = start(ConsultOrderMissionDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.order_mission_detail_nick_name_text_view).equals("蓝鲸科技"));
        click(detail, R.id.order_mission_detail_accept_button);
        ((CompoundButton) detail.findViewById(R.id.order_mission_detail_discount_view_500_checkbox)).setChecked(true);
        click(detail, R.id.order_mission_detail_discount_view_ok_button);
        waitFor(detail::isFinishing);

        // The detail must set RESULT_OK before it finishes, so the list that opened it can tell
        // the order changed.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JSONObject order = backend.find("orders", "clid", "7");
        assertEquals("已接单", order.getString("status"));
        assertEquals(4500, order.getIntValue("ad_price"));
    }

    /**
     * Rejecting the only new rush order stores it as rejected. On reopening, the list holds a
     * single null row, not zero rows.
     */
    @Test
    public void rejectingARushOrderMovesItOutOfTheNewTab() {
        signIn("1001");
        RushOrderMissionListActivity orders = start(RushOrderMissionListActivity.class, new Intent());
        ListView list = list(orders, R.id.order_mission_list_list_view);
        waitForCount(list, 1);
        clickItem(list, 0);
        RushOrderMissionDetailActivity detail = start(RushOrderMissionDetailActivity.class,
                waitForStarted(RushOrderMissionDetailActivity.class));
        waitFor(() -> text(detail, R.id.order_mission_detail_nick_name_text_view).equals("蓝鲸科技"));
        click(detail, R.id.order_mission_detail_reject_button);
        waitFor(detail::isFinishing);

        assertEquals("已拒绝", backend.find("orders", "clid", "9").getString("status"));
        RushOrderMissionListActivity again = start(RushOrderMissionListActivity.class, new Intent());
        ListView emptied = list(again, R.id.order_mission_list_list_view);
        waitFor(() -> items(emptied).getCount() == 1 && items(emptied).getItem(0) == null);
    }

    /**
     * An advertiser on tab "2" sees a differently captioned first tab and one row, for ad 802.
     */
    @Test
    public void advertiserSeesTheAnswersOfEachAd() {
        signIn("1002");
        ConsultOrderMissionListActivity orders = start(ConsultOrderMissionListActivity.class,
                new Intent().putExtra("tab_type", "2"));
        assertEquals("新增反馈", text(orders, R.id.order_type_new_radio_button));
        ListView list = list(orders, R.id.order_mission_list_list_view);
        waitForCount(list, 1);
        assertEquals("802", ((com.miridex.app.mission.order.bean.OrderObject) items(list).getItem(0)).aid);

        // A media owner's answer under the ad opens that account's detail.
        android.view.ViewGroup answers = (android.view.ViewGroup) items(list).getView(0, null, list)
                .findViewById(R.id.order_mission_list_item_media_owners_view_group);
        answers.getChildAt(0).performClick();
        Intent detail = waitForStarted(com.miridex.app.timelimit.TimeLimitDetailActivity.class);
        assertEquals("501", detail.getStringExtra("oaid"));
    }

    @Test
    public void contractListOpensTheContract() {
        signIn("1001");
        ContractListActivity contracts = start(ContractListActivity.class, new Intent());
        ListView list = list(contracts, R.id.contract_list_list_view);
        waitForCount(list, 5);
        clickItem(list, 1);
        Intent intent = waitForStarted(ContractDetailActivity.class);
        assertEquals("306", intent.getStringExtra("contract_id"));
        ContractDetailActivity detail = start(ContractDetailActivity.class, intent);
        ListView items = (ListView) detail.findViewById(R.id.contract_detail_list_view);
        waitFor(() -> items.getAdapter().getCount() > 3);
        assertEquals("广告投放合同 6", ((android.widget.TextView) items.getAdapter().getView(0, null, items)).getText().toString());
    }

    @Test
    public void tipRevenueOpensItsDetailAndWithdrawsThroughWechat() {
        signIn("1001");
        AdmireRevenueListActivity revenue = start(AdmireRevenueListActivity.class, new Intent());
        ListView list = list(revenue, R.id.admire_revenue_list_list_view);
        waitForCount(list, 5);
        assertEquals("280.0", text(revenue, R.id.admire_revenue_available_amount_text_view));
        // The pull header's row, above the first item, opens nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickItem(list, 0);
        AdmireRevenueDetailActivity detail = start(AdmireRevenueDetailActivity.class,
                waitForStarted(AdmireRevenueDetailActivity.class));
        waitFor(() -> text(detail, R.id.admire_revenue_detail_amount_text_view).equals("70.00"));

        click(revenue, R.id.admire_revenue_withdraw_rule_button);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The rule button should have added a TextDialog fragment, which is looked for among the
        // manager's fragments after idling.
        assertNotNull(revenue.getFragmentManager().getFragments().stream().filter(f -> f instanceof TextDialog)
                .findFirst().orElse(null));

        click(revenue, R.id.admire_revenue_withdraw_button);
        // Starting the entry screen from its intent is what completes the withdrawal and brings up
        // the toast.
        start(WXEntryActivity.class, waitForStarted(WXEntryActivity.class));
        assertEquals("提现成功。", waitForToast());
        JSONObject transfer = backend.store.getJSONArray("transfers").getJSONObject(0);
        assertEquals(backend.store.getJSONArray("wechat_grants").getJSONObject(0).getString("openid"),
                transfer.getString("openid"));
        assertEquals(280.0, transfer.getDoubleValue("amount"), 0);
        waitFor(() -> text(revenue, R.id.admire_revenue_available_amount_text_view).equals("0.0"));
    }

    @Test
    public void adRevenueTabsSplitSettledFromUnsettled() {
        signIn("1001");
        OrderRevenueListActivity revenue = start(OrderRevenueListActivity.class, new Intent().putExtra("tab_type", "1"));
        ListView list = list(revenue, R.id.order_revenue_list_list_view);
        waitForCount(list, 4);
        ((CompoundButton) revenue.findViewById(R.id.order_revenue_unsettled_radio_button)).setChecked(true);
        waitForCount(list, 3);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickItem(list, 0);
        OrderRevenueDetailActivity detail = start(OrderRevenueDetailActivity.class,
                waitForStarted(OrderRevenueDetailActivity.class));
        waitFor(() -> text(detail, R.id.order_revenue_detail_amount_text_view).equals("6000.00"));
    }
}
