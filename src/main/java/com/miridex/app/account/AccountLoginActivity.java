/*
 * Shows a login form that checks the phone number and password locally. It posts the phone and the
 * MD5Util-encoded password to /user/app_login. On a LoginResult with errno 0 and non-null data, it
 * stores the session and user data in the AccountManager singleton, opens MainActivity and
 * finishes. It also links to the forgot-password and register screens, and one TextWatcher shared
 * by both fields shows or hides their clear buttons.
 */
package com.miridex.app.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.account.bean.LoginResult;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.IntentUtils;
import com.miridex.app.util.MD5Util;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText userNameEditText;
    private View userNameClearButton;
    private EditText passwordEditText;
    private View passwordClearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_main);
        findViewById(R.id.accountmain_close_button).setOnClickListener(this);

        userNameEditText = (EditText) findViewById(R.id.accountmain_user_name_edit_text);
        userNameEditText.addTextChangedListener(this);
        userNameClearButton = findViewById(R.id.accountmain_user_name_clear_button);
        userNameClearButton.setOnClickListener(this);
        passwordEditText = (EditText) findViewById(R.id.accountmain_password_edit_text);
        passwordEditText.addTextChangedListener(this);
        passwordClearButton = findViewById(R.id.accountmain_password_clear_button);
        passwordClearButton.setOnClickListener(this);

        findViewById(R.id.accountmain_login_button).setOnClickListener(this);
        findViewById(R.id.accountmain_forgot_password_button).setOnClickListener(this);
        findViewById(R.id.accountmain_register_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountmain_close_button:
                finish();
                break;

            case R.id.accountmain_user_name_clear_button:
                userNameEditText.setText("");
                break;
            case R.id.accountmain_password_clear_button:
                passwordEditText.setText("");
                break;

            case R.id.accountmain_login_button:
                sendLoginRequest();
                break;
            // No pwd_type extra is set, so the forgot-password screen falls back to 0 and shows
            // its "忘记密码" title; the braces scope each case's intent variable separately.
            case R.id.accountmain_forgot_password_button: {
                Intent intent = new Intent(AccountLoginActivity.this, AccountForgotPasswordActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.accountmain_register_button: {
                Intent intent = new Intent(AccountLoginActivity.this, AccountRegisterActivity.class);
                startActivity(intent);
            }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both fields share this watcher and the Editable argument is ignored, so each edit re-checks
     * both fields' clear buttons.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (userNameEditText.getText().length() == 0) {
            userNameClearButton.setVisibility(View.INVISIBLE);
        } else {
            userNameClearButton.setVisibility(View.VISIBLE);
        }
        if (passwordEditText.getText().length() == 0) {
            passwordClearButton.setVisibility(View.INVISIBLE);
        } else {
            passwordClearButton.setVisibility(View.VISIBLE);
        }
    }

    private AsyncHttpResponseHandler loginRequestHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(AccountLoginActivity.this, "登录失败。", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty body, an unparseable body (result stays null) and a transport failure all
            // show the same generic "登录失败。" toast.
            if (responseString == null || responseString.length() == 0) {
                Toast.makeText(AccountLoginActivity.this, "登录失败。", Toast.LENGTH_SHORT).show();
                return;
            }
            LoginResult result = null;
            try {
                result = JSONObject.parseObject(responseString, LoginResult.class);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (result == null) {
                Toast.makeText(AccountLoginActivity.this, "登录失败。", Toast.LENGTH_SHORT).show();
            } else {
                // A response with errno 0 but no data is treated as a failure, so the session code
                // below never dereferences null data.
                if (result.errno != 0 || result.data == null) {
                    if (result.errmsg != null && result.errmsg.length() > 0) {
                        Toast.makeText(AccountLoginActivity.this, result.errmsg, Toast.LENGTH_SHORT).show();
                    }
                } else { // result.errno == 0
                    // The token and uid are persisted through the manager with this context; the
                    // full user object is then kept through setUserData before navigation.
                    AccountManager.getInstance().saveSession(AccountLoginActivity.this, result.data.token, result.data.uid);
                    AccountManager.getInstance().setUserData(result.data);
                    // 转到首页
                    IntentUtils.to(AccountLoginActivity.this, MainActivity.class);
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return to it.
                    finish();
                }
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure, which shows one toast: empty phone, then
     * phone not exactly 11 digits, then empty password.
     */
    private void sendLoginRequest() {
        String cellphone = userNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (cellphone.length() == 0) {
            Toast.makeText(AccountLoginActivity.this, "请输入手机号码。", Toast.LENGTH_SHORT).show();
        } else if (!cellphone.matches("^[0-9]{11}$")) {
            Toast.makeText(AccountLoginActivity.this, "手机号码格式不正确。", Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(this, "请输入密码。", Toast.LENGTH_SHORT).show();
        } else {
            // 发起请求
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
            builder.encodedPath("/user/app_login");
            Map<String, String> params = new HashMap<>();
            params.put("phone", cellphone);
            // Only the MD5Util.encode result goes into the form parameters; the raw password text
            // is not sent.
            params.put("password", MD5Util.encode(password));
            HttpUtil.newUrlEncodedPost(builder.build().toString(), params, loginRequestHandler);
        }
    }

}
