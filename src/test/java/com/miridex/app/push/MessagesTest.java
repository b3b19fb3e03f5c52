/*
 * Covers article detail, system messages, the web shell and push handling. Links of the app's own
 * scheme are mapped to screens and extras, and pushes are counted per type in the PushManager
 * singleton. Those counts drive notifications and tab red points. Because the singleton keeps its
 * counts between steps, the push test resets them with initPushMap before checking an exact value.
 */
package com.miridex.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.AppTestCase;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.SplashActivity;
import com.miridex.app.WebshellActivity;
import com.miridex.app.bean.PushObject;
import com.miridex.app.mission.contract.ContractDetailActivity;
import com.miridex.app.mission.order.ConsultOrderMissionListActivity;
import com.miridex.app.mission.order.RushOrderMissionListActivity;
import com.miridex.app.mission.revenue.AdmireRevenueListActivity;
import com.miridex.app.mission.revenue.OrderRevenueListActivity;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.personalcenter.SystemMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class MessagesTest extends AppTestCase {

    @Test
    public void articleShowsItsTextPraiseAdmirersAndComments() {
        signIn("1002");
        OriginalDetailActivity article = start(OriginalDetailActivity.class, new Intent().putExtra("tid", "101"));
        // The title arrives with the article load, so it is awaited before the counters of seeded
        // article 101 are checked.
        waitFor(() -> text(article, R.id.tv_titlebar_title).equals("原创文章 1"));
        assertEquals("2人赞", text(article, R.id.original_detail_praise_center));
        assertEquals("星河广告有限公司、城市生活", text(article, R.id.original_detail_praise));
        assertEquals("1人赞赏", text(article, R.id.original_detail_admire_num));
        assertEquals("评论 3", text(article, R.id.original_detail_comment_num));
        // The body is loaded into the WebView as data with a base URL, not by URL, so the last
        // loaded data is inspected.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.original_detail_webview)).getLastLoadDataWithBaseURL().data
                .contains("原创文章 1 的正文"));
        ListView comments = (ListView) article.findViewById(R.id.original_detail_listview);
        waitFor(() -> items(comments).getCount() == 3);
    }

    @Test
    public void systemMessagesPageAndOpenTheirTargets() throws Exception {
        signIn("1001");
        SystemMessageActivity messages = start(SystemMessageActivity.class, new Intent());
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.sys_msg_pull_list_view);
        ListView list = pull.getRefreshableView();
        // Five messages fill the first page, and pulling up adds the other two. The newest comes
        // first, so row 0 is message 7.
        waitFor(() -> items(list).getCount() == 5);
        pullUp(pull);
        waitFor(() -> items(list).getCount() == 7);

        clickItem(list, 0); // message 7: action 4
        waitForStarted(AdmireRevenueListActivity.class);
        clickItem(list, 1); // message 6: action 3
        assertEquals("101", waitForStarted(OriginalDetailActivity.class).getStringExtra("tid"));
        clickItem(list, 3); // message 4: action 1 opens nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webShellShowsTheLinksPage() {
        // URLRequest splits a link's query into a map, leaving values URL-encoded. It returns null
        // when the link has no query.
        Map<String, String> params = WebshellActivity.URLRequest("hunshui://wap?url=http%3A%2F%2F127.0.0.1%2Fa&x=1");
        assertEquals("http%3A%2F%2F127.0.0.1%2Fa", params.get("url"));
        assertEquals("1", params.get("x"));
        assertNull(WebshellActivity.URLRequest("hunshui://index"));

        // The shell must load the url extra exactly as given.
        WebshellActivity shell = start(WebshellActivity.class, new Intent().putExtra("url", "http://127.0.0.1/a"));
        assertEquals("http://127.0.0.1/a",
                shadowOf((WebView) shell.findViewById(R.id.webshell_webview)).getLastLoadedUrl());
    }

    @Test
    public void pushCountsAndNotifiesAndItsTapOpensTheTarget() {
        signIn("1001");
        // A fresh MsgNum resets the count map, so the type-5 count starts from nothing known.
        PushManager.getInstance().initPushMap(new com.miridex.app.bean.MsgNumObject.MsgNum());
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"t\":5,\"p\":{\"n\":2,\"j\":\"hunshui://newconsult\"},\"msg\":\"新询购\"}");
        // The same message is received twice. Each time adds its p.n of 2 to type t=5, so the
        // count reaches 4.
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        assertEquals(4, PushManager.getInstance().getPushObject(5));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's tap intent opens the splash screen, which then follows the message's
        // j link.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        start(SplashActivity.class, tap);
        Intent target = waitForStarted(ConsultOrderMissionListActivity.class);
        // The newconsult link maps to the consult list on tab_type 1.
        assertEquals("1", target.getStringExtra("tab_type"));

        // The list screen removes the count that it shows.
        start(ConsultOrderMissionListActivity.class, target);
        assertEquals(0, PushManager.getInstance().getPushObject(5));
    }

    @Test
    public void eachLinkOpensItsScreenWithItsExtras() {
        // Each row holds a link, the expected activity, an extra name and its expected value; a
        // null name skips the extra check. The wap row expects the url parameter decoded before it
        // is passed on, unlike URLRequest's raw map.
        Object[][] links = {
                {"hunshui://index", MainActivity.class, null, null},
                {"hunshui://article?id=101", OriginalDetailActivity.class, "tid", "101"},
                {"hunshui://smsg", SystemMessageActivity.class, null, null},
                {"hunshui://reward", AdmireRevenueListActivity.class, null, null},
                {"hunshui://newconsult", ConsultOrderMissionListActivity.class, "tab_type", "1"},
                {"hunshui://todoconsultfb", ConsultOrderMissionListActivity.class, "tab_type", "2"},
                {"hunshui://contract?id=306", ContractDetailActivity.class, "contract_id", "306"},
                {"hunshui://newconsultm", ConsultOrderMissionListActivity.class, "tab_type", "1"},
                {"hunshui://todoconsultm", ConsultOrderMissionListActivity.class, "tab_type", "2"},
                {"hunshui://newflashsale", RushOrderMissionListActivity.class, "tab_type", "1"},
                {"hunshui://todoflashsale", RushOrderMissionListActivity.class, "tab_type", "2"},
                {"hunshui://adincome", OrderRevenueListActivity.class, "tab_type", "1"},
                {"hunshui://wap?url=http%3A%2F%2F127.0.0.1%2Fa", WebshellActivity.class, "url", "http://127.0.0.1/a"},
        };
        // An activity context is used for the jumps, but the started intents are read from the
        // application's shadow queue.
        Context context = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        for (Object[] link : links) {
            PushManager.getInstance().executePushJump(context, (String) link[0]);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The link serves as the assertion message, so a failure names its row.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), intent.getComponent().getClassName());
            if (link[2] != null) {
                assertEquals((String) link[0], link[3], intent.getStringExtra((String) link[2]));
            }
        }
        // An article link without an id and a plain http link must both start nothing.
        PushManager.getInstance().executePushJump(context, "hunshui://article");
        PushManager.getInstance().executePushJump(context, "http://127.0.0.1/a");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainScreenFetchesCountsAndShowsRedPoints() {
        signIn("1001");
        MainActivity main = start(MainActivity.class, new Intent());
        ViewGroup tabs = (ViewGroup) main.findViewById(android.R.id.tabs);
        // Type 13 becoming 7 marks the counts fetched on start as arrived; types 5 and 3 are read
        // only after that.
        waitFor(() -> PushManager.getInstance().getPushObject(13) == 7);
        assertEquals(2, PushManager.getInstance().getPushObject(5));
        assertEquals(7, PushManager.getInstance().getPushObject(3));
        // Tabs 1 to 4 must each show a point; tab 0 is not checked here.
        for (int tab = 1; tab < 5; tab++) {
            assertEquals(View.VISIBLE, tabs.getChildAt(tab).findViewById(R.id.iv_tab_red).getVisibility());
        }
        // clearRedPoint hides tab 3's point directly.
        main.clearRedPoint(3);
        assertEquals(View.GONE, tabs.getChildAt(3).findViewById(R.id.iv_tab_red).getVisibility());

        // A push of a tab's type shows its point again; the tab's screen removes its count.
        PushObject pushObject = com.alibaba.fastjson.JSON.parseObject("{\"t\":7,\"p\":{\"n\":1}}", PushObject.class);
        // A type-7 push with n of 1 must show tab 3's point again. Idling the main looper lets the
        // posted view update run before the check.
        PushManager.getInstance().onPushMessage(pushObject);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabs.getChildAt(3).findViewById(R.id.iv_tab_red).getVisibility());
        // The counts are removed first, and updateRedPoint then recomputes the points from them.
        // With types 5, 7 and 10 gone, tab 3's point is hidden.
        PushManager.getInstance().removePushObject(5);
        PushManager.getInstance().removePushObject(7);
        PushManager.getInstance().removePushObject(10);
        main.updateRedPoint();
        assertEquals(View.GONE, tabs.getChildAt(3).findViewById(R.id.iv_tab_red).getVisibility());
    }
}
