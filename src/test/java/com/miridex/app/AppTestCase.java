package com.miridex.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miridex.app.account.AccountForgotPasswordActivity;
import com.miridex.app.account.AccountManager;
import com.miridex.app.account.AccountResetPasswordActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the backend's stand-in, reseeded for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The device's own gallery and dialer answer the app's picture and call intents.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        for (IntentFilter filter : new IntentFilter[] {pick, dial}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName app = new ComponentName("device." + filter.getAction(0), "DeviceActivity");
            packages.addActivityIfNotPresent(app);
            packages.addIntentFilterForActivity(app, filter);
        }
    }

    /** No request sends the user's id, session or password, or an SMS code, in cleartext. */
    @After
    public void checkNoSecretsOverHttp() {
        synchronized (backend) {
            for (java.util.Map<String, String> request : backend.requests) {
                for (String secret : new String[] {"uid", "token", "password", "captcha", "verifycode"}) {
                    assertFalse(request.get(":path") + " sends " + secret + " over http",
                            "http".equals(request.get(":scheme")) && request.containsKey(secret));
                }
            }
        }
    }

    /** Idles the main looper until the condition holds, as the answers of the network thread arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The app's requests that are sent and not yet answered. */
    private static java.util.concurrent.atomic.AtomicInteger pending;

    /** Counts the app's requests, through the thread pool of its HTTP client. */
    @Before
    public void countRequests() throws Exception {
        java.lang.reflect.Field client = com.miridex.app.util.HttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        java.util.concurrent.atomic.AtomicInteger count = pending = new java.util.concurrent.atomic.AtomicInteger();
        ((com.loopj.android.http.AsyncHttpClient) client.get(null)).setThreadPool(new java.util.concurrent.ThreadPoolExecutor(
                0, Integer.MAX_VALUE, 60, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue<>()) {
            @Override
            public void execute(Runnable request) {
                count.incrementAndGet();
                super.execute(request);
            }

            @Override
            protected void afterExecute(Runnable request, Throwable failure) {
                count.decrementAndGet();
            }
        });
    }

    /** Waits until no request of the app is under way, then delivers their answers. */
    protected static void waitForRequests() {
        waitFor(() -> pending.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    protected static Intent waitForStarted(Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        assertNotNull(started[0]);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
        }
        return started[0];
    }

    /** Waits for a toast and returns its text. */
    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Stores the session of a seeded user, as a sign-in does. */
    protected void signIn(String uid) {
        com.alibaba.fastjson.JSONObject user = backend.find("users", "uid", uid);
        AccountManager.getInstance().saveSession(RuntimeEnvironment.getApplication(), user.getString("token"), uid);
        AccountManager.getInstance().setUserData(com.alibaba.fastjson.JSON.toJavaObject(user,
                com.miridex.app.bean.UserInfoObject.UserInfoContent.class));
    }

    /** Verifies the phone by its SMS code on the forgot (or change) password screen, then sets the new password. */
    protected void setNewPassword(AccountForgotPasswordActivity forgot, String phone, String password) {
        type(forgot, R.id.forgot_password_cellphone_edit_text, phone);
        click(forgot, R.id.forgot_password_request_captcha_button);
        waitFor(() -> backend.sentSms.containsKey(phone));
        type(forgot, R.id.forgot_password_captcha_edit_text, backend.sentSms.get(phone));
        click(forgot, R.id.forgot_password_cellphone_next_step_button);
        AccountResetPasswordActivity reset = start(AccountResetPasswordActivity.class,
                waitForStarted(AccountResetPasswordActivity.class));
        type(reset, R.id.accountpwd_edittext_pwd, password);
        type(reset, R.id.accountpwd_edittext_pwdconfirm, password);
        click(reset, R.id.accountpwd_textview_confirm);
        waitFor(reset::isFinishing);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The list's own adapter, behind its header and footer views. */
    protected static android.widget.ListAdapter items(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps the list's item at the index of its own adapter. */
    protected static void clickItem(android.widget.ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Pulls the list up, as the user does to load the next page. */
    @SuppressWarnings("unchecked")
    protected static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshBase list) throws Exception {
        refreshListener(list).onPullUpToRefresh(list);
    }

    /** The listener that the screen gave the list for its pulls. */
    @SuppressWarnings("rawtypes")
    protected static com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 refreshListener(
            com.handmark.pulltorefresh.library.PullToRefreshBase list) throws Exception {
        java.lang.reflect.Field field = com.handmark.pulltorefresh.library.PullToRefreshBase.class
                .getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) field.get(list);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
