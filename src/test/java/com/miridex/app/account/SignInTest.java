/*
 * Exercises the account screens end to end through AppTestCase's helpers: sign-in, registration as
 * either user type, password reset, and the checks on bad input. Each test types into views and
 * clicks buttons, then checks what the app shows or starts and what the backend's records hold.
 * Screens are chained by hand: the intent returned by waitForStarted() is passed to the next
 * start(). SMS codes are read from backend.sentSms once a request has recorded one. Two private
 * helpers share the code-request and password-setting steps between the registration tests.
 */
package com.miridex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.miridex.app.AppTestCase;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.SplashActivity;
import com.miridex.app.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SignInTest extends AppTestCase {

    /**
     * The splash screen is started with an empty intent and no session, and it is expected to
     * start the login screen. That intent is used to build it.
     */
    private AccountLoginActivity openLogin() {
        start(SplashActivity.class, new Intent());
        return start(AccountLoginActivity.class, waitForStarted(AccountLoginActivity.class));
    }

    /**
     * Seeded user 1001 signs in with phone and password. The stored session must equal that user's
     * backend token and the stored type must be 2, and a later splash start must skip the login
     * screen.
     */
    @Test
    public void logInFromTheStartOpensMainWithTheSession() {
        AccountLoginActivity login = openLogin();
        type(login, R.id.accountmain_user_name_edit_text, "13800000001");
        type(login, R.id.accountmain_password_edit_text, "123456");
        click(login, R.id.accountmain_login_button);

        waitForStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("1001", AccountManager.getInstance().getUserId());
        assertEquals(backend.find("users", "uid", "1001").getString("token"), AccountManager.getInstance().getSession());
        assertEquals(2, AccountManager.getInstance().getUserData().type);

        // The next start goes straight to the main screen.
        start(SplashActivity.class, new Intent());
        waitForStarted(MainActivity.class);
    }

    /**
     * Registers through the media-owner path, then checks the new record: type 2, the typed name
     * in nick_name, and the password stored as its MD5 digest, never as plain text.
     */
    @Test
    public void registerAsMediaOwner() {
        AccountLoginActivity login = openLogin();
        click(login, R.id.accountmain_register_button);
        AccountRegisterActivity register = start(AccountRegisterActivity.class, waitForStarted(AccountRegisterActivity.class));

        verifyPhoneAndSetPassword(register, "13900000009", "昵称", "新媒体", "secret1");

        JSONObject user = backend.find("users", "phone", "13900000009");
        assertEquals(2, user.getIntValue("type"));
        assertEquals("新媒体", user.getString("nick_name"));
        assertEquals(MD5Util.encode("secret1"), user.getString("password"));
    }

    /**
     * Registers through the advertiser path: the second tab, a valid invite code, then the phone
     * screen. The code must be marked used afterwards.
     */
    @Test
    public void registerAsAdvertiserWithInviteCode() {
        AccountRegisterActivity register = start(AccountRegisterActivity.class, new Intent());
        ((CompoundButton) register.findViewById(R.id.navbar_radio_button_2)).setChecked(true);
        // Checking the tab queues its switch on the main looper, and idling runs it so the
        // invite-code field is in place before it is typed into.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(register, R.id.register_invite_code_edit_text, "LJ2026");
        click(register, R.id.register_next_step_button);

        AccountRegisterAdvertiseOwnerCellphoneActivity cellphone = start(AccountRegisterAdvertiseOwnerCellphoneActivity.class,
                waitForStarted(AccountRegisterAdvertiseOwnerCellphoneActivity.class));
        verifyPhoneAndSetPassword(cellphone, "13900000008", "公司名", "远航传媒", "secret2");

        JSONObject user = backend.find("users", "phone", "13900000008");
        assertEquals(1, user.getIntValue("type"));
        assertEquals("远航传媒", user.getString("cmpy_name"));
        assertTrue(backend.find("invite_codes", "code", "LJ2026").getBooleanValue("used"));
    }

    /**
     * A code the backend doesn't know gives the toast, and the form's activity is not finishing.
     */
    @Test
    public void unknownInviteCodeStaysOnTheForm() {
        AccountRegisterActivity register = start(AccountRegisterActivity.class, new Intent());
        ((CompoundButton) register.findViewById(R.id.navbar_radio_button_2)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(register, R.id.register_invite_code_edit_text, "NOPE");
        click(register, R.id.register_next_step_button);

        assertEquals("邀请码无效。", waitForToast());
        assertFalse(register.isFinishing());
    }

    /**
     * Leaves the screen while two requests are still unanswered: the phone step on the first tab
     * and the invite check on the second. Their late answers must start no screen.
     */
    @Test
    public void leavingTheRegistrationBeforeItsAnswersCrashesNothing() throws Exception {
        ActivityController<AccountRegisterActivity> controller = Robolectric.buildActivity(AccountRegisterActivity.class).setup();
        AccountRegisterActivity register = controller.get();
        // The SMS code is requested before the backend's monitor is taken, because requestCode
        // waits for the backend to record the message.
        type(register, R.id.register_captcha_edit_text, requestCode(register, "13900000007"));
        ((CompoundButton) register.findViewById(R.id.account_register_agree_terms_of_service_checkbox)).setChecked(true);
        // The backend answers only once the user has left: the code's check on the other tab, then the screen.
        synchronized (backend) {
            click(register, R.id.register_next_step_button);
            ((CompoundButton) register.findViewById(R.id.navbar_radio_button_2)).setChecked(true);
            // This runs the tab's fragment transaction now, so the invite field exists before it
            // is typed into.
            register.getFragmentManager().executePendingTransactions();
            type(register, R.id.register_invite_code_edit_text, "LJ2026");
            click(register, R.id.register_next_step_button);
            // The activity is destroyed while the monitor is still held, so both answers arrive
            // only after it is gone.
            controller.pause().stop().destroy();
        }
        // This lets the held requests finish, so the check below runs after their answers were
        // handled.
        waitForRequests();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Resets the password of the user with phone 13800000002 through the forgot-password screen.
     * It then proves the new password works by signing in with it on a fresh login screen, where
     * the stored type is 1.
     */
    @Test
    public void forgotPasswordSetsANewOne() {
        AccountLoginActivity login = openLogin();
        click(login, R.id.accountmain_forgot_password_button);
        AccountForgotPasswordActivity forgot = start(AccountForgotPasswordActivity.class,
                waitForStarted(AccountForgotPasswordActivity.class));
        assertEquals("忘记密码", text(forgot, R.id.tv_titlebar_title));
        setNewPassword(forgot, "13800000002", "654321");

        AccountLoginActivity again = start(AccountLoginActivity.class, new Intent());
        type(again, R.id.accountmain_user_name_edit_text, "13800000002");
        type(again, R.id.accountmain_password_edit_text, "654321");
        click(again, R.id.accountmain_login_button);
        waitForStarted(MainActivity.class);
        assertEquals(1, AccountManager.getInstance().getUserData().type);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        AccountForgotPasswordActivity forgot = start(AccountForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.forgot_password_cellphone_edit_text, "13800000001");
        click(forgot, R.id.forgot_password_request_captcha_button);
        // The code is sent in the background, so the test polls until the backend has recorded one
        // for this phone.
        waitFor(() -> backend.sentSms.containsKey("13800000001"));
        // Picks a code that surely differs from the sent one: "111111" if the sent code is
        // "000000", otherwise "000000".
        String wrong = backend.sentSms.get("13800000001").equals("000000") ? "111111" : "000000";
        type(forgot, R.id.forgot_password_captcha_edit_text, wrong);
        click(forgot, R.id.forgot_password_cellphone_next_step_button);

        assertEquals("验证码错误。", waitForToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        AccountForgotPasswordActivity forgot = start(AccountForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.forgot_password_cellphone_edit_text, "13700000000");
        click(forgot, R.id.forgot_password_request_captcha_button);

        assertEquals("用户不存在。", waitForToast());
        assertTrue(backend.sentSms.isEmpty());
    }

    /**
     * Two failed attempts on one screen. The second retypes only the phone, so it reuses the wrong
     * password. No session may be stored and no screen may start.
     */
    @Test
    public void wrongPasswordAndUnknownPhoneDoNotSignIn() {
        AccountLoginActivity login = start(AccountLoginActivity.class, new Intent());
        type(login, R.id.accountmain_user_name_edit_text, "13800000001");
        type(login, R.id.accountmain_password_edit_text, "wrong");
        click(login, R.id.accountmain_login_button);
        assertEquals("密码错误。", waitForToast());

        type(login, R.id.accountmain_user_name_edit_text, "13700000000");
        click(login, R.id.accountmain_login_button);
        assertEquals("用户不存在。", waitForToast());

        assertNull(AccountManager.getInstance().getSession());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A 7-digit phone and an 11-character phone with a letter are both refused with the same
     * toast. The empty sentSms shows the code request never reached the backend.
     */
    @Test
    public void malformedPhoneIsCheckedBeforeAnyRequest() {
        AccountLoginActivity login = start(AccountLoginActivity.class, new Intent());
        type(login, R.id.accountmain_user_name_edit_text, "1380000");
        type(login, R.id.accountmain_password_edit_text, "123456");
        click(login, R.id.accountmain_login_button);
        assertEquals("手机号码格式不正确。", waitForToast());

        AccountRegisterActivity register = start(AccountRegisterActivity.class, new Intent());
        type(register, R.id.register_cellphone_edit_text, "1390000000a");
        click(register, R.id.register_request_captcha_button);
        assertEquals("手机号码格式不正确。", waitForToast());
        assertTrue(backend.sentSms.isEmpty());
    }

    /** Verifies the phone with its SMS code, then sets the name (under its caption) and the password. */
    private void verifyPhoneAndSetPassword(android.app.Activity activity, String phone, String caption, String name,
                                           String password) {
        // The terms box must be checked before the next step, or the step doesn't go on to the
        // password screen.
        type(activity, R.id.register_captcha_edit_text, requestCode(activity, phone));
        ((CompoundButton) activity.findViewById(R.id.account_register_agree_terms_of_service_checkbox)).setChecked(true);
        click(activity, R.id.register_next_step_button);

        AccountSetPasswordActivity setPassword = start(AccountSetPasswordActivity.class,
                waitForStarted(AccountSetPasswordActivity.class));
        // The caption tells the paths apart: "昵称" after the media-owner path, "公司名" after the
        // advertiser's.
        assertEquals(caption, text(setPassword, R.id.accountpwd_name_edit_text));
        // The first field takes the name and the second takes the password, whatever their ids
        // suggest.
        type(setPassword, R.id.accountpwd_edittext_pwd, name);
        type(setPassword, R.id.accountpwd_edittext_pwdconfirm, password);
        click(setPassword, R.id.accountpwd_textview_confirm);
        // Finishing is the sign that the backend accepted the new account.
        waitFor(setPassword::isFinishing);
    }

    /**
     * Types the phone, asks for a code, polls until backend.sentSms has an entry under that phone,
     * and returns that entry. A phone with no recorded code keeps it waiting.
     */
    private String requestCode(android.app.Activity activity, String phone) {
        type(activity, R.id.register_cellphone_edit_text, phone);
        click(activity, R.id.register_request_captcha_button);
        waitFor(() -> backend.sentSms.containsKey(phone));
        return backend.sentSms.get(phone);
    }

}
