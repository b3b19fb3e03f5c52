/*
 * Drives the personal-center screens under Robolectric against the test backend. Each test signs a
 * seeded user in, reaches a screen, waits for its asynchronous loads, and then checks both the
 * views and the records the backend stored. Results of child screens are fed back by hand with
 * receiveResult, and the activity fed back to runs on as before. Two tests hold the backend's lock
 * so that a request stays pending while the screen is paused, destroyed or still waiting for its
 * result.
 */
package com.miridex.app.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.AppTestCase;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.account.AccountForgotPasswordActivity;
import com.miridex.app.account.AccountLoginActivity;
import com.miridex.app.account.AccountManager;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.timelimit.TimeLimitDetailActivity;
import com.miridex.app.util.ErrorResponseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class PersonalTest extends AppTestCase {

    /**
     * Signs the user in, starts the main screen and clicks the fifth tab (index 4). It then drains
     * the main looper so the tab switch and any work it posted have run before the caller looks up
     * views.
     */
    private MainActivity mine(String uid) {
        signIn(uid);
        MainActivity main = start(MainActivity.class, new Intent());
        ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Writes a real 4x4 RGB PNG into the app cache and returns its file URI as a picker result's
     * data. The avatar test compares this file's byte length with what the backend received, so
     * the file must exist on disk. Each call overwrites the same file.
     */
    private static Intent pickedImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", file);
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void mineShowsCountsNameLevelAndRedPoints() {
        MainActivity main = mine("1001");
        // The counts load asynchronously, so this first value is awaited. The remaining fields are
        // asserted only once it has arrived.
        waitFor(() -> text(main, R.id.tv_oa_count).equals("已绑定1"));
        assertEquals("2", text(main, R.id.tv_attention_count));
        assertEquals("蓝鲸科技", text(main, R.id.tv_mine_name));
        waitFor(() -> main.findViewById(R.id.iv_msg_red_point).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_appreciation_red_point).getVisibility());

        // Opening system messages must hide the message red point straight away, with no reload in
        // between.
        main.findViewById(R.id.ll_system_message).performClick();
        waitForStarted(SystemMessageActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.iv_msg_red_point).getVisibility());

        main.findViewById(R.id.ll_official_accounts).performClick();
        // waitForStarted yields the launched intent, and start then runs it as a real activity so
        // its list can load.
        MyOfficialAccountsActivity accounts = start(MyOfficialAccountsActivity.class,
                waitForStarted(MyOfficialAccountsActivity.class));
        ListView list = (ListView) accounts.findViewById(R.id.lv_official_counts);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("接单 1", ((TextView) row.findViewById(R.id.tv_order_num)).getText().toString());

        // Signing in again as user 1002 and reopening the tab checks that the official-accounts
        // row is hidden for that user.
        MainActivity advertiser = mine("1002");
        assertEquals(View.GONE, advertiser.findViewById(R.id.ll_official_accounts).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromMineIsUploadedAndSaved() throws Exception {
        signIn("1001");
        // The activity is built through a controller rather than with mine(), so the test can
        // pause and resume it around the delivered picker result.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_mine_photo).performClick();
        // Tapping the photo must start a content picker for a result. Its intent is reused as the
        // request when the result is fed back.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        controller.pause();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, pickedImage());
        controller.resume();
        // The stored URL's path after the host is the key into backend.uploads. Its byte count
        // must equal the size of the picked file.
        waitFor(() -> backend.find("users", "uid", "1001").getString("url").startsWith("http://127.0.0.1/upload/"));
        String url = backend.find("users", "uid", "1001").getString("url");
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").length(),
                backend.uploads.get(url.substring("http://127.0.0.1".length())).length);
        // The signed-in user's data updates after the backend does, so it is awaited separately.
        waitFor(() -> url.equals(AccountManager.getInstance().getUserData().url));

        // Leaving the screen while the next avatar is under way still saves it.
        main.findViewById(R.id.iv_mine_photo).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Holding the backend's lock keeps the second upload from being answered until the
        // activity is destroyed, so the save has to finish with no live screen.
        synchronized (backend) {
            controller.pause();
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, pickedImage());
            controller.resume().pause().stop().destroy();
        }
        // Once the lock is released, the pending requests are drained. The toast and the changed
        // URL show that the result was handled after destroy.
        waitForRequests();
        assertEquals("修改头像成功", waitForToast());
        assertNotEquals(url, backend.find("users", "uid", "1001").getString("url"));
    }

    @Test
    public void profileEditRoundTripAndAvatarFromMyInfo() throws Exception {
        signIn("1001");
        MyInfoActivity info = start(MyInfoActivity.class, new Intent());
        // Profile data loads asynchronously, so the account field is awaited before the rows are
        // used.
        waitFor(() -> text(info, R.id.tv_ofc_account).equals("lanjingkeji"));
        click(info, R.id.ll_wx_nickname);
        // The nickname row starts the editor for a result, passing the attribute key and its
        // current value as extras.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("nick_name", edit.getStringExtra(MyInfoActivity.INFO_ATTRIBUTE));
        assertEquals("蓝鲸科技", edit.getStringExtra(MyInfoActivity.INFO_VALUE));
        InfoEditActivity editor = start(InfoEditActivity.class, edit);
        type(editor, R.id.contentEdit, "蓝鲸新媒体");
        // Saving from the title bar writes the value to the backend and finishes the editor with
        // RESULT_OK.
        click(editor, R.id.tv_titlebar_right);
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("蓝鲸新媒体", backend.find("users", "uid", "1001").getString("nick_name"));
        // The editor's result is fed back with no data, and the info screen must then show the new
        // nickname.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> text(info, R.id.tv_wx_nickname).equals("蓝鲸新媒体"));

        click(info, R.id.ll_avatar);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, pickedImage());
        // onResume is invoked by hand after the picker result is delivered. The upload is expected
        // only after this call.
        info.onResume();
        waitFor(() -> backend.find("users", "uid", "1001").getString("url").startsWith("http://127.0.0.1/upload/"));
    }

    @Test
    public void appreciatedMaterialSyncsToTheChosenAccount() throws Exception {
        signIn("1001");
        MyAppreciationActivity materials = start(MyAppreciationActivity.class, new Intent());
        PullToRefreshListView pull = (PullToRefreshListView) materials.findViewById(R.id.appreciation_pull_list_view);
        ListView list = pull.getRefreshableView();
        // The first page holds five items, and pulling up loads two more for seven. The seventh
        // item (index 6) is already marked as synced.
        waitFor(() -> items(list).getCount() == 5);
        pullUp(pull);
        waitFor(() -> items(list).getCount() == 7);
        assertEquals("已同步", ((TextView) items(list).getView(6, null, list).findViewById(R.id.tv_sync)).getText().toString());

        // The first row's sync control starts the chooser for a result with that item's tid and
        // alid; alid travels as a long extra.
        items(list).getView(0, null, list).findViewById(R.id.ll_sync).performClick();
        Intent choose = shadowOf(materials).getNextStartedActivityForResult().intent;
        assertEquals("107", choose.getStringExtra("tid"));
        assertEquals(657L, choose.getLongExtra("alid", 0));
        ChooseOfficialAccountActivity chooser = start(ChooseOfficialAccountActivity.class, choose);
        ListView accounts = (ListView) chooser.findViewById(R.id.listview);
        waitFor(() -> accounts.getAdapter().getCount() == 1);
        // Committing with nothing checked must be refused with a toast.
        click(chooser, R.id.commit);
        assertEquals("请选择公众号", waitForToast());
        ((CompoundButton) accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.cb_sync)).setChecked(true);
        click(chooser, R.id.commit);
        waitFor(chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The new sync record is expected at index 1, after the one already in the store.
        JSONObject sync = backend.store.getJSONArray("syncs").getJSONObject(1);
        assertEquals("657", sync.getString("alid"));
        assertEquals("501", sync.getString("oaid"));

        // Feeding the chooser's result back must mark row 0 as synced in the list without waiting
        // for a reload.
        shadowOf(materials).receiveResult(choose, Activity.RESULT_OK, null);
        assertEquals("已同步", ((TextView) items(list).getView(0, null, list).findViewById(R.id.tv_sync)).getText().toString());
        clickItem(list, 0);
        assertEquals("107", waitForStarted(OriginalDetailActivity.class).getStringExtra("tid"));
    }

    @Test
    public void followedAccountOpensItsDetail() {
        signIn("1001");
        MyAttentionActivity attention = start(MyAttentionActivity.class, new Intent());
        ListView list = (ListView) attention.findViewById(R.id.listview);
        // Two followed accounts are seeded. The first opens the detail as type 0 with its oaid.
        waitFor(() -> list.getAdapter().getCount() == 2);
        clickItem(list, 0);
        Intent intent = waitForStarted(TimeLimitDetailActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("503", intent.getStringExtra("oaid"));
    }

    @Test
    public void settingsChangePasswordAndLogOut() {
        signIn("1001");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.ll_set_pwd);
        AccountForgotPasswordActivity change = start(AccountForgotPasswordActivity.class,
                waitForStarted(AccountForgotPasswordActivity.class));
        assertEquals("修改密码", text(change, R.id.tv_titlebar_title));
        setNewPassword(change, "13800000001", "654321");
        // The user stays signed in with the session's token.
        assertEquals(backend.find("users", "uid", "1001").getString("token"), AccountManager.getInstance().getSession());

        // Logout must clear both the session and the user data, open the login screen and finish
        // the settings screen.
        click(settings, R.id.tv_logout);
        waitForStarted(AccountLoginActivity.class);
        assertNull(AccountManager.getInstance().getSession());
        assertNull(AccountManager.getInstance().getUserData());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void expiredSessionLogsOutAndOpensTheLogin() {
        signIn("1001");
        // Changing the stored token makes the saved session stale, so the info screen's first
        // request must log the user out.
        backend.find("users", "uid", "1001").put("token", "renewed");
        start(MyInfoActivity.class, new Intent());
        Intent login = waitForStarted(AccountLoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK for activity starts from a non-activity context,
        // such as the application.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(AccountManager.getInstance().getSession());
    }

    @Test
    public void onlyTheSessionCodesLogOut() {
        // signIn runs for each code, so every code starts from a signed-in state. None of these
        // four codes may clear the session or start anything.
        for (int code : new int[] {10001, 10002, 20024, 0}) {
            signIn("1001");
            ErrorResponseHandler.handleError(code);
            assertNotNull(AccountManager.getInstance().getSession());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // Codes 10003 to 10006 must each clear the session and start the login from the
        // application context.
        for (int code : new int[] {10003, 10004, 10005, 10006}) {
            signIn("1001");
            ErrorResponseHandler.handleError(code);
            assertNull(AccountManager.getInstance().getSession());
            assertEquals(AccountLoginActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
