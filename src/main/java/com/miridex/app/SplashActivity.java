/*
 * Routes to a single screen and then finishes itself, so it does not stay on the back stack.
 */
package com.miridex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miridex.app.account.AccountLoginActivity;
import com.miridex.app.account.AccountManager;
import com.miridex.app.util.BundleParamKey;

/**
 * The launcher. Opens the notification's target when started from one, else the main screen when a
 * session is stored, else the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        Class<?> target = (Class<?>) intent.getSerializableExtra(BundleParamKey.NOTIFICATION_INTENT_TARGET);
        Intent next;
        if (target != null) {
            // Copying the launching intent keeps the notification's other extras. The target extra
            // is removed so the next screen does not see it.
            next = new Intent(intent);
            next.removeExtra(BundleParamKey.NOTIFICATION_INTENT_TARGET);
            next.setClass(this, target);
        } else if (!TextUtils.isEmpty(AccountManager.getInstance().getSession())) {
            next = new Intent(this, MainActivity.class);
        } else {
            next = new Intent(this, AccountLoginActivity.class);
        }
        startActivity(next);
        finish();
    }
}
