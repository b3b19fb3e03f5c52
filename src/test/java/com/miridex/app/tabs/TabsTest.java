/*
 * Exercises the main screen's tabs (0 feed, 1 flash sales, 2 ranking board, 3 task tiles) and the
 * search screen against the test backend. Helpers open a tab by index and drain the main looper
 * before looking up its list. Paged lists are checked at five rows, then at seven after a pull-up.
 * Users 1001 and 1002 get different behaviour: 1002 opens flash-sale details, has no own-rank row
 * and sees three task tiles, while 1001 gets an explanation dialog and five tiles. Two tests hold
 * the backend's lock to keep answers back while the screen is destroyed or while keystrokes pile
 * up.
 */
package com.miridex.app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.AppTestCase;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.billboard.BillBoardFragment;
import com.miridex.app.billboard.bean.BillBoardObject;
import com.miridex.app.mission.order.ConsultOrderMissionListActivity;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.original.bean.OriginalObject;
import com.miridex.app.original.widget.BannerView;
import com.miridex.app.push.PushManager;
import com.miridex.app.search.SearchActivity;
import com.miridex.app.timelimit.TimeLimitDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTestCase {

    private MainActivity main(String uid) {
        signIn(uid);
        MainActivity main = start(MainActivity.class, new Intent());
        // For 1001, type 13 becoming positive marks the counts fetched on start as arrived. For
        // 1002 the condition holds at once, so no wait happens.
        waitFor(() -> PushManager.getInstance().getPushObject(13) > 0 || "1002".equals(uid));
        return main;
    }

    private static View tab(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(index);
    }

    private static PullToRefreshListView openTab(MainActivity main, int index, int listId) {
        tab(main, index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (PullToRefreshListView) main.findViewById(listId);
    }

    /**
     * Reads a timestamp that a tab stores in the the_pref preferences; 0 means none was stored.
     */
    private static long lastVisit(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("the_pref", Context.MODE_PRIVATE).getLong(key, 0);
    }

    @Test
    public void originalFeedPagesShowsTheBannerAndOpensAnArticle() throws Exception {
        MainActivity main = main("1001");
        PullToRefreshListView feed = openTab(main, 0, R.id.original_main_listview);
        ListView list = feed.getRefreshableView();
        waitFor(() -> items(list).getCount() == 5);
        // Opening the feed must clear its tab point and the type-2 count, and must store the visit
        // time under indextime.
        assertEquals(View.GONE, tab(main, 0).findViewById(R.id.iv_tab_red).getVisibility());
        assertEquals(0, PushManager.getInstance().getPushObject(2));
        assertTrue(lastVisit("indextime") > 0);
        pullUp(feed);
        waitFor(() -> items(list).getCount() == 7);

        clickItem(list, 0);
        assertEquals("107", waitForStarted(OriginalDetailActivity.class).getStringExtra("tid"));

        ViewGroup banner = (ViewGroup) main.findViewById(R.id.original_banner_ll);
        waitFor(() -> banner.getChildCount() == 1);
        // The banner view holds the pager as its first child, and the backend supplies two banner
        // pages.
        ViewPager pager = (ViewPager) ((BannerView) banner.getChildAt(0)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem builds page 0 directly, so it can be clicked without the pager's layout.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        // The banner shows the backend's picture.
        waitFor(() -> ((ImageView) page).getDrawable() != null);
        page.performClick();
        assertEquals("101", waitForStarted(OriginalDetailActivity.class).getStringExtra("tid"));
    }

    @Test
    public void flashSalesOpenTheDetailForAdvertisersOnly() throws Exception {
        MainActivity main = main("1002");
        PullToRefreshListView sales = openTab(main, 1, R.id.time_limit_listview);
        ListView list = sales.getRefreshableView();
        waitFor(() -> items(list).getCount() == 5);
        assertTrue(lastVisit("limittime") > 0);
        pullUp(sales);
        waitFor(() -> items(list).getCount() == 7);
        clickItem(list, 0);
        Intent intent = waitForStarted(TimeLimitDetailActivity.class);
        // Flash-sale details open as type 1 with the sale's fsid and the account's oaid.
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals("707", intent.getStringExtra("fsid"));
        assertEquals("507", intent.getStringExtra("oaid"));
    }

    @Test
    public void mediaOwnerGetsTheExplanationInsteadOfTheDetail() {
        MainActivity main = main("1001");
        ListView list = openTab(main, 1, R.id.time_limit_listview).getRefreshableView();
        waitFor(() -> items(list).getCount() == 5);
        clickItem(list, 0);
        // For user 1001 a row tap shows a dialog instead; the null start shows that no detail
        // screen opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.time_limit_noprice_content)).getText().toString().contains("仅限广告主抢购"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rankingBoardPagesShowsMyRankAndSearches() throws Exception {
        MainActivity main = main("1001");
        PullToRefreshListView board = openTab(main, 2, R.id.bill_board_list_view);
        ListView list = board.getRefreshableView();
        waitFor(() -> items(list).getCount() == 5);
        assertEquals(View.GONE, tab(main, 2).findViewById(R.id.iv_tab_red).getVisibility());
        ViewPager mine = (ViewPager) main.findViewById(R.id.bill_board_view_pager);
        // The user's own-rank pager holds a single page.
        assertEquals(1, mine.getAdapter().getCount());
        pullUp(board);
        waitFor(() -> items(list).getCount() == 7);
        // Row 1 opens an account detail, type 0, with that account's oaid.
        clickItem(list, 1);
        Intent intent = waitForStarted(TimeLimitDetailActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("502", intent.getStringExtra("oaid"));

        main.findViewById(R.id.ll_search).performClick();
        SearchActivity search = start(SearchActivity.class, waitForStarted(SearchActivity.class));
        ((EditText) search.findViewById(R.id.et_search)).setText("财经");
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.search_list_view)).getRefreshableView();
        // Typing alone starts the search. The wait also requires a non-null first item before its
        // oaid is read.
        waitFor(() -> items(found).getCount() == 1 && items(found).getItem(0) != null);
        assertEquals("503", ((com.miridex.app.billboard.bean.BillBoardObject) items(found).getItem(0)).oaid);
    }

    @Test
    public void leavingTheTabsBeforeTheirListsArriveCrashesNothingAndStopsTheCarousel() throws Exception {
        signIn("1001");
        // Carousel threads alive before this test are recorded so that only new ones are counted.
        java.util.Set<Thread> earlier = carouselTimers();
        // The backend answers only once the main screen is gone.
        synchronized (backend) {
            // While the lock is held no list arrives, so the tabs are torn down with their
            // requests still pending.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            for (int index : new int[] {1, 2}) {
                tab(controller.get(), index).performClick();
                // Pending fragment transactions run at once, so each tab's fragment is created
                // inside the lock.
                controller.get().getSupportFragmentManager().executePendingTransactions();
            }
            // Opening tabs 1 and 2 must start exactly one carousel timer.
            assertEquals(1, carouselTimers().size() - earlier.size());
            controller.pause().stop().destroy();
        }
        // Once the held answers are let through, every new timer must end. containsAll allows
        // threads that were already running to remain.
        waitForRequests();
        waitFor(() -> earlier.containsAll(carouselTimers()));
    }

    /** The ranking board's carousel timers that run now. */
    private static java.util.Set<Thread> carouselTimers() {
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A timer is any live thread whose class is nested in BillBoardFragment.
            if (thread.isAlive() && thread.getClass().getName().startsWith(BillBoardFragment.class.getName() + "$")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullingDownWithoutANetworkEndsTheRefresh() throws Exception {
        MainActivity main = main("1001");
        PullToRefreshListView feed = openTab(main, 0, R.id.original_main_listview);
        PullToRefreshListView sales = openTab(main, 1, R.id.time_limit_listview);
        waitFor(() -> items(feed.getRefreshableView()).getCount() == 5 && items(sales.getRefreshableView()).getCount() == 5);
        // Clearing the active network makes the refresh handlers see no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (PullToRefreshListView list : new PullToRefreshListView[] {feed, sales}) {
            // setRefreshing(false) enters the refreshing state without scrolling. The listener is
            // then called directly and must end the refresh when offline.
            list.setRefreshing(false);
            refreshListener(list).onPullDownToRefresh(list);
            assertEquals("网络不给力", waitForToast());
            assertFalse(list.isRefreshing());
        }
    }

    @Test
    public void searchShowsTheLastKeywordAndPagesOnFromItsFirstPage() throws Exception {
        signIn("1001");
        SearchActivity search = start(SearchActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.search_list_view);
        // Two keystrokes are sent before either is answered.
        synchronized (backend) {
            ((EditText) search.findViewById(R.id.et_search)).setText("财");
            ((EditText) search.findViewById(R.id.et_search)).setText("科技");
        }
        // Both keystrokes' answers have now arrived. Every row must match the later keyword, so
        // the answer to the first keystroke must not replace the second's list.
        waitForRequests();
        ListView found = list.getRefreshableView();
        assertTrue(items(found).getCount() > 0);
        // Each row must contain the keyword in its name, account or category; the joined fields
        // serve as the failure message.
        for (int i = 0; i < items(found).getCount(); i++) {
            BillBoardObject entry = (BillBoardObject) items(found).getItem(i);
            String fields = entry.nick_name + entry.ofc_account + entry.category;
            assertTrue(fields, fields.contains("科技"));
        }
        pullUp(list);
        waitForRequests();
        java.util.Map<String, String> last;
        synchronized (backend) {
            last = backend.requests.get(backend.requests.size() - 1);
        }
        // The pull-up after the new keyword must request pag 1 from the search path, so paging
        // restarted with that keyword.
        assertEquals("/search/lists", last.get(":path"));
        assertEquals("1", last.get("pag"));
    }

    @Test
    public void aMalformedArticleFieldGivesNoArticle() {
        // The content's praise is given as a number. The parser must then return null, not a
        // partial article.
        assertNull(OriginalObject.getOriginalObjectByContent(
                "{\"errno\":0,\"data\":{\"content\":{\"tid\":\"101\",\"title\":\"标题\",\"praise\":5}}}"));
    }

    @Test
    public void advertiserHasNoRankOfHisOwn() {
        MainActivity main = main("1002");
        ListView list = openTab(main, 2, R.id.bill_board_list_view).getRefreshableView();
        waitFor(() -> items(list).getCount() == 5);
        // User 1002 must not see the own-rank group.
        assertEquals(View.GONE, main.findViewById(R.id.bill_board_my_rank_view_group).getVisibility());
    }

    @Test
    public void taskTilesFollowTheUserTypeWithTheirBadges() {
        MainActivity main = main("1001");
        tab(main, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView tiles = (GridView) main.findViewById(R.id.mission_list_view);
        // User 1001 gets five tiles. The first tile's badge shows 2, from the counts fetched on
        // start.
        assertEquals(5, tiles.getAdapter().getCount());
        View consult = tiles.getAdapter().getView(0, null, tiles);
        assertEquals("2", ((TextView) consult.findViewById(R.id.mission_item_big_red_point)).getText().toString());
        assertEquals(View.VISIBLE, consult.findViewById(R.id.mission_item_big_red_point).getVisibility());
        // Clicking the tile view at position 0 must open the consult list.
        tiles.performItemClick(consult, 0, 0);
        waitForStarted(ConsultOrderMissionListActivity.class);

        // Signing in as 1002 and starting a new main screen rebuilds the grid with three tiles.
        MainActivity advertiser = main("1002");
        tab(advertiser, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((GridView) advertiser.findViewById(R.id.mission_list_view)).getAdapter().getCount());
    }
}
