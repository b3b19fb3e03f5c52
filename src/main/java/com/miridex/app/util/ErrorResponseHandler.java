/*
 * Turns numeric result codes from responses into user feedback. Each known code shows a fixed
 * toast message. The codes 10003 through 10006 also log the account out and open the login flow.
 * Any other code falls through to a generic message.
 */
package com.miridex.app.util;

import com.miridex.app.LanjingApplication;
import com.miridex.app.account.AccountManager;

public class ErrorResponseHandler {

    /**
     * Everything runs on the application context from LanjingApplication, so callers pass only the
     * code and need no Activity.
     */
    public static void handleError(int resultCode) {

        switch (resultCode) {
            case 10001:
                LToast.showToast("参数错误。");
                break;
            case 10002:
                LToast.showToast("参数校验失败。");
                break;
            // logout runs before gotoLogin, so the login flow opens after the session is cleared.
            // Cases 10004, 10005 and 10006 repeat this same sequence with their own messages.
            case 10003:
                LToast.showToast("token校验失败，请重新登陆。");
                AccountManager.getInstance().logout(LanjingApplication.getInstance().getApplicationContext());
                AccountManager.getInstance().gotoLogin(LanjingApplication.getInstance().getApplicationContext());
                break;
            case 10004:
                LToast.showToast("token不存在，请重新登陆。");
                AccountManager.getInstance().logout(LanjingApplication.getInstance().getApplicationContext());
                AccountManager.getInstance().gotoLogin(LanjingApplication.getInstance().getApplicationContext());
                break;

            case 10005:
                LToast.showToast("用户登陆过期，请重新登陆。");
                AccountManager.getInstance().logout(LanjingApplication.getInstance().getApplicationContext());
                AccountManager.getInstance().gotoLogin(LanjingApplication.getInstance().getApplicationContext());
                break;
            case 10006:
                LToast.showToast("用户登陆过期，请重新登陆。");
                AccountManager.getInstance().logout(LanjingApplication.getInstance().getApplicationContext());
                AccountManager.getInstance().gotoLogin(LanjingApplication.getInstance().getApplicationContext());
                break;

            // 20024 and 20801 only show a message and keep the user signed in.
            case 20024:
                LToast.showToast("没有更多");
                break;
            case 20801:
                LToast.showToast("蓝鲸币不足");
                break;

            // Any unlisted code shows the generic message, including codes that mean success such
            // as 0.
            default:
                LToast.showToast("未知错误。");
                break;
        }

    }
}
