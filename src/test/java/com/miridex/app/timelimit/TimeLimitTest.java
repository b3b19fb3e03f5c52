package com.miridex.app.timelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.AppTestCase;
import com.miridex.app.R;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.timelimit.util.PushTimeUtil;
import com.miridex.app.timelimit.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class TimeLimitTest extends AppTestCase {

    /**
     * Opens the detail screen for account "501"; only type 1 (flash sale) also passes fsid "701".
     * It returns once the nick-name view shows the account's name, so the lists are already filled
     * when a test reads them.
     */
    private TimeLimitDetailActivity detail(int type) {
        Intent intent = new Intent().putExtra("type", type).putExtra("oaid", "501");
        if (type == 1) {
            intent.putExtra("fsid", "701");
        }
        TimeLimitDetailActivity detail = start(TimeLimitDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.time_limit_detail_nick_name).equals("蓝鲸科技"));
        return detail;
    }

    @Test
    public void flashSaleSlotOpensTheRushOrder() {
        signIn("1002");
        TimeLimitDetailActivity detail = detail(1);
        ListView slots = (ListView) detail.findViewById(R.id.time_limit_detail_fs_listview);
        assertEquals(2, slots.getAdapter().getCount());
        // getView builds a new row for the second slot from the adapter, not the row on screen.
        // Clicking that row's rush button should start the order screen with this slot's data plus
        // the fsid and oaid of the detail intent.
        slots.getAdapter().getView(1, null, slots).findViewById(R.id.time_limit_detail_rush_button).performClick();

        Intent intent = waitForStarted(TimeLimitAtOnceActivity.class);
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals("二条", intent.getStringExtra("adv_location"));
        assertEquals("2000", intent.getStringExtra("adv_promo_price"));
        assertEquals("3000", intent.getStringExtra("adv_price"));
        assertEquals("09:30-11:15", intent.getStringExtra("publish_time"));
        assertEquals("701", intent.getStringExtra("fsid"));
        assertEquals("501", intent.getStringExtra("oaid"));
    }

    @Test
    public void rankedAccountShowsPricesAndArticles() {
        signIn("1002");
        TimeLimitDetailActivity detail = detail(0);
        ViewGroup prices = (ViewGroup) detail.findViewById(R.id.rank_adv_listview);
        assertEquals(2, prices.getChildCount());
        ListView articles = (ListView) detail.findViewById(R.id.rank_original_article_listview);
        // The article list fills later than the price rows, so the test waits for it on its own.
        waitFor(() -> items(articles).getCount() == 4);

        prices.getChildAt(0).findViewById(R.id.rank_detail_adv_xungou).performClick();
        Intent intent = waitForStarted(TimeLimitAtOnceActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("5000", intent.getStringExtra("adv_price"));
        // A ranked (type 0) order carries no promo price; in these tests only flash-sale slots
        // pass adv_promo_price.
        assertNull(intent.getStringExtra("adv_promo_price"));

        clickItem(articles, 0);
        assertEquals("107", waitForStarted(OriginalDetailActivity.class).getStringExtra("tid"));

        click(detail, R.id.iv_detail_contact_us);
        assertEquals("501", waitForStarted(ContactUsActivity.class).getStringExtra("oaid"));
    }

    /**
     * Builds the order screen's intent. Type 1 adds fsid "701" and promo price "3500", and the
     * flash test expects the order to use 3500. Type 0 keeps adv_price "5000", which the inquiry
     * test expects as the order's ad_price.
     */
    private TimeLimitAtOnceActivity atOnce(int type) {
        Intent intent = new Intent().putExtra("type", type).putExtra("oaid", "501").putExtra("nickname", "蓝鲸科技")
                .putExtra("adv_location", "头条").putExtra("adv_price", "5000").putExtra("publish_time", "09:30-11:15");
        if (type == 1) {
            intent.putExtra("fsid", "701").putExtra("adv_promo_price", "3500");
        }
        return start(TimeLimitAtOnceActivity.class, intent);
    }

    private void pickAdAndConfirm(TimeLimitAtOnceActivity activity, int index) {
        ListView ads = ((PullToRefreshListView) activity.findViewById(R.id.time_limit_atonce_listview)).getRefreshableView();
        // The test waits for at least 5 ads, not exactly 5, because the flash test calls this
        // after a second page has raised the count to 7.
        waitFor(() -> items(ads).getCount() >= 5);
        clickItem(ads, index);
        click(activity, R.id.time_limit_atonce_sure);
        // ShadowDialog.getLatestDialog gives the dialog shown most recently here, which is the
        // confirm dialog opened by the sure button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.time_limit_dialog_sure).performClick();
        assertEquals("提交成功", waitForToast());
    }

    @Test
    public void rushOrderPagesTheAdsAndPlacesTheFlashOrder() throws Exception {
        signIn("1002");
        TimeLimitAtOnceActivity activity = atOnce(1);
        PullToRefreshListView ads = (PullToRefreshListView) activity.findViewById(R.id.time_limit_atonce_listview);
        waitFor(() -> items(ads.getRefreshableView()).getCount() == 5);
        pullUp(ads);
        waitFor(() -> items(ads.getRefreshableView()).getCount() == 7);
        // A rush order keeps the flash sale's own time: its row opens no wheel.
        View header = ((android.widget.HeaderViewListAdapter) ads.getRefreshableView().getAdapter()).getView(1, null, ads);
        assertEquals("09:30-11:15", ((TextView) header.findViewById(R.id.time_limit_atonce_publish_time)).getText().toString());
        header.findViewById(R.id.time_limit_atonce_publish_time_relativelayout).performClick();
        // Null means no dialog has been shown at all in this test, so the click on the time row
        // opened no wheel.
        assertNull(ShadowDialog.getLatestDialog());
        pickAdAndConfirm(activity, 0);

        // Reads the order row for ad "807" that the confirm stored in the backend's in-memory
        // store.
        JSONObject order = backend.find("orders", "aid", "807");
        assertEquals("flash", order.getString("attach"));
        assertEquals("701", order.getString("fsid"));
        // The order's price is the flash promo price from the intent (3500), not adv_price (5000).
        assertEquals(3500, order.getIntValue("ad_price"));
        assertEquals("1001", order.getString("media_uid"));
    }

    @Test
    public void inquirySendsThePushTimeChosenOnTheWheel() {
        signIn("1002");
        TimeLimitAtOnceActivity activity = atOnce(0);
        ListView ads = ((PullToRefreshListView) activity.findViewById(R.id.time_limit_atonce_listview)).getRefreshableView();
        // The publish-time row of the header opens the wheel.
        View header = ((android.widget.HeaderViewListAdapter) ads.getAdapter()).getView(1, null, ads);
        header.findViewById(R.id.time_limit_atonce_publish_time_relativelayout).performClick();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) wheelDialog.findViewById(R.id.caterbooking_wheel_container);
        // Children 1 and 2 of the wheel container are the hour and minute wheels.
        WheelView hours = (WheelView) wheels.getChildAt(1);
        WheelView minutes = (WheelView) wheels.getChildAt(2);
        // With the window 09:30-11:15 the hour list is [9, 10, 11], so item 2 is 11. For hour 11
        // the minutes run from 0 to 15, so item 15 is 15. Together they give the "11:15" checked
        // below.
        hours.setCurrentItem(2);
        minutes.setCurrentItem(15);
        assertEquals(15, minutes.getCurrentItem());
        wheelDialog.findViewById(R.id.caterbooking_reservation_wheel_ok_textview).performClick();

        pickAdAndConfirm(activity, 0);
        JSONObject order = backend.find("orders", "aid", "807");
        // An inquiry (type 0) leaves attach empty, while a flash order sets it to "flash".
        assertEquals("", order.getString("attach"));
        assertEquals("11:15", order.getString("show_hours"));
        assertEquals(5000, order.getIntValue("ad_price"));
    }

    @Test
    public void mediaOwnerCannotPlaceAnOrder() {
        signIn("1001");
        // Makes user 1001, the signed-in user, the owner of ad 807, so the order below is refused
        // with the advertiser-only toast.
        backend.find("adverts", "aid", "807").put("uid", "1001");
        TimeLimitAtOnceActivity activity = atOnce(0);
        ListView ads = ((PullToRefreshListView) activity.findViewById(R.id.time_limit_atonce_listview)).getRefreshableView();
        waitFor(() -> items(ads).getCount() == 1);
        clickItem(ads, 0);
        click(activity, R.id.time_limit_atonce_sure);
        ShadowDialog.getLatestDialog().findViewById(R.id.time_limit_dialog_sure).performClick();
        assertEquals("仅广告主可以下单。", waitForToast());
    }

    @Test
    public void pushWindowGivesTheWheelsHoursAndMinutes() {
        // Hours run from the start hour to the end hour, inclusive. Hour 9 gets minutes 30 to 59
        // (30 values, first 30). Hour 10 gets all 60. Hour 11 gets 0 to 15 (16 values). Hour 12 is
        // outside the window and gives null. The first minute list is the list for the first hour.
        assertEquals(Arrays.asList(9, 10, 11), PushTimeUtil.getHourList("09:30-11:15"));
        assertEquals(30, PushTimeUtil.getMinListByHour("09:30-11:15", 9).size());
        assertEquals(Integer.valueOf(30), PushTimeUtil.getMinListByHour("09:30-11:15", 9).get(0));
        assertEquals(60, PushTimeUtil.getMinListByHour("09:30-11:15", 10).size());
        assertEquals(Integer.valueOf(15), PushTimeUtil.getMinListByHour("09:30-11:15", 11).get(15));
        assertEquals(16, PushTimeUtil.getMinListByHour("09:30-11:15", 11).size());
        assertNull(PushTimeUtil.getMinListByHour("09:30-11:15", 12));
        assertEquals(PushTimeUtil.getMinListByHour("09:30-11:15", 9), PushTimeUtil.getFirstMin("09:30-11:15"));
    }

    @Test
    public void contactsCallAfterConfirmAndCopyTheRest() {
        signIn("1002");
        ContactUsActivity contacts = start(ContactUsActivity.class, new Intent().putExtra("oaid", "501"));
        ListView list = (ListView) contacts.findViewById(R.id.lv_contact_info);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The one contact row holds three entries: child 0 has the phone button, child 1 is a
        // ContactTelView, and child 2 has the copy button.
        ViewGroup info = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.ll_contact_info);
        assertEquals(3, info.getChildCount());

        info.getChildAt(0).findViewById(R.id.iv_ceilphone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // Tapping the phone icon only shows a confirm dialog; no activity starts until that dialog
        // is confirmed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        call.findViewById(R.id.confirm).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001111", dial.getDataString());

        info.getChildAt(2).findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the entry's text on the clipboard as the primary clip's first item.
        assertEquals("wang_bd", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(info.getChildAt(1) instanceof com.miridex.app.timelimit.widget.ContactTelView);
        // Runs any tasks that the clicks posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
