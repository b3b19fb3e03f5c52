/*
 * Runs the first step of password recovery or change: it checks the phone number, asks the server
 * to text a verification code, and then submits the phone and code for verification.
 * requestCaptcha starts a 60-second countdown thread on the request button and posts to
 * /sms/app_send. The captcha handler sets requestCaptchaFailed, which the thread polls so that a
 * failed request ends the countdown early. verifyCaptcha posts to /sms/verify, and on errno 0 it
 * opens AccountResetPasswordActivity with the phone and code, then finishes. Both requests send
 * type "2".
 */
package com.miridex.app.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class AccountForgotPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText cellphoneEditText;
    private View cellphoneClearButton;
    private TextView requestCaptchaButton;
    private EditText captchaEditText;
    private View captchaClearButton;

    private int pwdType; // 密码类型：0代表忘记密码；1代表修改密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_forgot_password);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        String title = "忘记密码";
        // In the shown code this value only picks the title; any value other than 1, including the
        // default 0 when the extra is absent, keeps "忘记密码".
        pwdType = getIntent().getIntExtra("pwd_type", 0);
        if (pwdType == 1) {
            title = "修改密码";
        }
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText(title);

        cellphoneEditText = (EditText) findViewById(R.id.forgot_password_cellphone_edit_text);
        cellphoneEditText.addTextChangedListener(this);
        cellphoneClearButton = findViewById(R.id.forgot_password_cellphone_clear_button);
        cellphoneClearButton.setOnClickListener(this);

        requestCaptchaButton = (TextView) findViewById(R.id.forgot_password_request_captcha_button);
        requestCaptchaButton.setOnClickListener(this);

        captchaEditText = (EditText) findViewById(R.id.forgot_password_captcha_edit_text);
        captchaEditText.addTextChangedListener(this);
        captchaClearButton = findViewById(R.id.forgot_password_captcha_clear_button);
        captchaClearButton.setOnClickListener(this);

        findViewById(R.id.forgot_password_cellphone_next_step_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_password_request_captcha_button:
                requestCaptcha();
                break;

            case R.id.forgot_password_cellphone_next_step_button:
                verifyCaptcha();
                break;

            case R.id.iv_titlebar_back:
                finish();
                break;

            case R.id.forgot_password_cellphone_clear_button:
                cellphoneEditText.setText("");
                break;

            case R.id.forgot_password_captcha_clear_button:
                captchaEditText.setText("");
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
     * Both fields share this watcher and the Editable argument is ignored, so each call re-checks
     * both fields; INVISIBLE hides a clear button but keeps its layout space.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (cellphoneEditText.getText().length() == 0) {
            cellphoneClearButton.setVisibility(View.INVISIBLE);
        } else {
            cellphoneClearButton.setVisibility(View.VISIBLE);
        }
        if (captchaEditText.getText().length() == 0) {
            captchaClearButton.setVisibility(View.INVISIBLE);
        } else {
            captchaClearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared between the countdown thread, which reads it once per tick, and
     * captchaRequestHandler, which sets it when a request fails.
     */
    private boolean requestCaptchaFailed;

    /**
     * Does nothing if the phone number is invalid, because isCellphoneProvided has already shown
     * the reason in a toast.
     */
    private void requestCaptcha() {
        if (isCellphoneProvided()) {
            // 修改按钮宽高
            ViewGroup.LayoutParams layoutParams = requestCaptchaButton.getLayoutParams();
            // Pins the button to its current measured size so that it keeps its dimensions while
            // its text switches to the countdown.
            layoutParams.width = requestCaptchaButton.getMeasuredWidth();
            layoutParams.height = requestCaptchaButton.getMeasuredHeight();
            requestCaptchaButton.setLayoutParams(layoutParams);

            // 禁用“获取验证码”按钮，并启动一个线程，在该按钮上显示倒计时
            requestCaptchaButton.setEnabled(false);
            // Shows "60秒" at once so the button does not keep its old label until the thread's
            // first UI update runs.
            requestCaptchaButton.setText(String.format(Locale.getDefault(), "%d秒", 60));

            // Reset before the thread starts; otherwise a failure left over from an earlier
            // request would end the new countdown on its first check.
            requestCaptchaFailed = false;
            final long nextRequestCaptchaTime = System.currentTimeMillis() + 60 * 1000;
            new Thread() {
                @Override
                public void run() {
                    // Ticks about once a second until one of three things happens: a failure is
                    // reported, the activity is finishing, or 60 seconds have passed since the
                    // click.
                    while (!requestCaptchaFailed && !isFinishing() && nextRequestCaptchaTime > System.currentTimeMillis()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestCaptchaButton.setEnabled(false);
                                // Integer division rounds down: 47,600 ms left shows "47秒". The
                                // Math.max keeps the label at 0 if the deadline passes between the
                                // loop check and this UI run.
                                int nextRequestCaptchaLeftSeconds = (int) Math.max(0, (nextRequestCaptchaTime - System.currentTimeMillis()) / 1000);
                                requestCaptchaButton.setText(String.format(Locale.getDefault(), "%d秒", nextRequestCaptchaLeftSeconds));
                            }
                        });
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }// end while
                    // Runs however the loop ended, so the button is always re-enabled with its
                    // original label.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestCaptchaButton.setEnabled(true);
                            requestCaptchaButton.setText("获取验证码");
                        }
                    });
                }
            }.start();

            // 发起请求
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
            builder.encodedPath("/sms/app_send");
            Map<String, String> params = new HashMap<>();
            params.put("phone", cellphoneEditText.getText().toString());
            params.put("type", "2");
            // The request runs while the countdown runs; its outcome only reaches the countdown
            // through requestCaptchaFailed.
            HttpUtil.newUrlEncodedPost(builder.build().toString(), params, captchaRequestHandler);
        }
    }

    private AsyncHttpResponseHandler captchaRequestHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The countdown thread sees this on its next check, within about a second, and then
            // re-enables the button.
            requestCaptchaFailed = true;
            Toast.makeText(AccountForgotPasswordActivity.this, "请求验证码失败。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty body counts as a failure without a toast, so the user can request again at
            // once.
            if (responseString == null || responseString.length() == 0) {
                requestCaptchaFailed = true;
                return;
            }
            BaseObject result = null;
            try {
                // A JSONException leaves result null, so an unparseable body takes the failure
                // branch below.
                result = JSONObject.parseObject(responseString, BaseObject.class);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (result == null) {
                requestCaptchaFailed = true;
            } else {
                // A nonzero errno ends the countdown; the server's errmsg is shown only when it is
                // non-empty.
                if (result.errno != 0) {
                    requestCaptchaFailed = true;
                    if (result.errmsg != null && result.errmsg.length() > 0) {
                        Toast.makeText(AccountForgotPasswordActivity.this, result.errmsg, Toast.LENGTH_SHORT).show();
                    }
                } else { // result.errno == 0
                    // On success the countdown runs on, so a new code cannot be requested until
                    // the 60 seconds pass.
                    requestCaptchaFailed = false;
                }
            }
        }
    };

    private void verifyCaptcha() {
        // The && short-circuits, so the code is only checked when the phone is valid and at most
        // one validation toast appears.
        if (isCellphoneProvided() && isCaptchaProvided()) {
            // 发起请求
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
            builder.encodedPath("/sms/verify");
            Map<String, String> params = new HashMap<>();
            params.put("phone", cellphoneEditText.getText().toString());
            params.put("verifycode", captchaEditText.getText().toString());
            params.put("type", "2");
            HttpUtil.newUrlEncodedPost(builder.build().toString(), params, verifyCaptchaRequestHandler);
        }
    }

    /**
     * Unlike the request handler, this one has no countdown to stop; it only reports errors or
     * moves on to the reset screen.
     */
    private AsyncHttpResponseHandler verifyCaptchaRequestHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(AccountForgotPasswordActivity.this, "校验验证码失败。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString == null || responseString.length() == 0) {
                Toast.makeText(AccountForgotPasswordActivity.this, "校验验证码失败。", Toast.LENGTH_SHORT).show();
                return;
            }
            BaseObject result = null;
            try {
                result = JSONObject.parseObject(responseString, BaseObject.class);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (result == null) {
                Toast.makeText(AccountForgotPasswordActivity.this, "校验验证码失败。", Toast.LENGTH_SHORT).show();
            } else {
                // A nonzero errno with an empty errmsg shows nothing and leaves the user on this
                // screen.
                if (result.errno != 0) {
                    if (result.errmsg != null && result.errmsg.length() > 0) {
                        Toast.makeText(AccountForgotPasswordActivity.this, result.errmsg, Toast.LENGTH_SHORT).show();
                    }
                } else { // result.errno == 0
                    // 转到“重置密码”界面
                    Intent intent = new Intent(AccountForgotPasswordActivity.this, AccountResetPasswordActivity.class);
                    // The extras are read from the fields when the response arrives, not when the
                    // request was sent.
                    intent.putExtra("cellphone", cellphoneEditText.getText().toString());
                    intent.putExtra("captcha", captchaEditText.getText().toString());
                    startActivity(intent);
                    // Finishing here takes this screen out of the back stack, so Back from the
                    // reset screen does not return to it.
                    finish();
                }
            }
        }
    };

    /**
     * Only an exact 11-character run of digits passes; for example, "1380013800" (10 digits) or
     * "138-0013-8000" fails with the format toast.
     */
    private boolean isCellphoneProvided() {
        boolean result = false;
        String cellphone = cellphoneEditText.getText().toString();
        if (cellphone.length() == 0) {
            Toast.makeText(AccountForgotPasswordActivity.this, "请输入手机号码。", Toast.LENGTH_SHORT).show();
        } else if (!cellphone.matches("^[0-9]{11}$")) {
            Toast.makeText(AccountForgotPasswordActivity.this, "手机号码格式不正确。", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Only checks that the code is non-empty; its format and length are left for the server to
     * check.
     */
    private boolean isCaptchaProvided() {
        boolean result = false;
        String captcha = captchaEditText.getText().toString();
        if (captcha.length() == 0) {
            Toast.makeText(AccountForgotPasswordActivity.this, "请输入验证码。", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
