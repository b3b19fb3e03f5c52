/*
 * Settings screen with three click targets: back, change password and log out.
 */
package com.miridex.app.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.account.AccountForgotPasswordActivity;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;

/**
 * 设置: change the password, log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("设置");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.ll_set_pwd).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            // Reuses the forgot-password screen, opened here with pwd_type 1.
            case R.id.ll_set_pwd: {
                Intent intent = new Intent(this, AccountForgotPasswordActivity.class);
                intent.putExtra("pwd_type", 1);
                startActivity(intent);
            }
                break;
            case R.id.tv_logout:
                // The session is cleared before the login screen opens. finish then drops this
                // screen, so pressing back after logging out doesn't return to it.
                AccountManager.getInstance().logout(this);
                AccountManager.getInstance().gotoLogin(this);
                finish();
                break;
        }
    }
}
