/*
 * Final sign-up step: it reads the phone number, captcha and an optional invite code from the
 * launching Intent, collects a name and a password, and posts them to /user/register on the
 * account host. Whether an invite code arrived steers the whole flow: the name label, the prompts,
 * the account type sent, and whether the name goes out as nick_name or cmpy_name. Both text fields
 * share one TextWatcher that toggles their clear buttons. The response handler closes the screen
 * only when the server answers with errno 0.
 */
package com.miridex.app.account;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.MD5Util;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class AccountSetPasswordActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher {

    /**
     * These are the Intent extra keys a caller sets before starting this screen; a missing extra
     * is read as null and still goes into the request map.
     */
    public static final String PARAM_CELLPHONE = "cellphone";
    public static final String PARAM_CAPTCHA = "captcha";
    public static final String PARAM_INVITE_CODE = "invite_code";

    private String cellphone;
    private String captcha;
    private String inviteCode;
    /**
     * True when no invite code was passed; it is fixed for the activity's life and decides labels,
     * prompts and request fields.
     */
    private boolean registerMediaOwner;

    private EditText nameEditText;
    private View nameClearButton;
    private EditText passwordEditText;
    private View passwordClearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_register_password);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("设置密码");

        cellphone = getIntent().getStringExtra(PARAM_CELLPHONE);
        captcha = getIntent().getStringExtra(PARAM_CAPTCHA);
        inviteCode = getIntent().getStringExtra(PARAM_INVITE_CODE);
        // Example: a null or "" invite code gives true, so the form asks for a nickname and
        // registers type 2; any non-empty code gives false, a company name and type 1.
        registerMediaOwner = inviteCode == null || inviteCode.length() == 0;

        if (registerMediaOwner) {
            ((TextView) findViewById(R.id.accountpwd_name_edit_text)).setText("昵称");
        } else {
            ((TextView) findViewById(R.id.accountpwd_name_edit_text)).setText("公司名");
        }

        // This field holds the name sent as nick_name or cmpy_name; the password is read from the
        // field bound below.
        nameEditText = (EditText) findViewById(R.id.accountpwd_edittext_pwd);
        // The activity watches both fields, so afterTextChanged fires for either one and must
        // re-check both.
        nameEditText.addTextChangedListener(this);
        nameClearButton = findViewById(R.id.accountpwd_edittext_pwd_clear_button);
        nameClearButton.setOnClickListener(this);

        passwordEditText = (EditText) findViewById(R.id.accountpwd_edittext_pwdconfirm);
        passwordEditText.addTextChangedListener(this);
        passwordClearButton = findViewById(R.id.accountpwd_edittext_pwdconfirm_clear_button);
        passwordClearButton.setOnClickListener(this);

        findViewById(R.id.accountpwd_textview_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Each clear button empties only its own field, which re-triggers
        // afterTextChanged and hides that button. Confirm runs validation and then the request.
        switch (v.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            case R.id.accountpwd_edittext_pwd_clear_button:
                nameEditText.setText("");
                break;
            case R.id.accountpwd_edittext_pwdconfirm_clear_button:
                passwordEditText.setText("");
                break;

            case R.id.accountpwd_textview_confirm:
                sendRegisterRequest();
                break;
            default:
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable argument is ignored: both fields are checked on every edit, so a clear
        // button shows exactly while its field has text, and INVISIBLE keeps the layout from
        // shifting.
        if (nameEditText.getText().length() == 0) {
            nameClearButton.setVisibility(View.INVISIBLE);
        } else {
            nameClearButton.setVisibility(View.VISIBLE);
        }
        if (passwordEditText.getText().length() == 0) {
            passwordClearButton.setVisibility(View.INVISIBLE);
        } else {
            passwordClearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validation is local and happens before any network call; each failure shows a short toast
     * and returns without sending anything.
     */
    private void sendRegisterRequest() {
        String name = nameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (name.length() == 0) {
            Toast.makeText(
                    this,
                    registerMediaOwner ? "请输入昵称。" : "请输入公司名",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Length counts UTF-16 chars, so a 30-char name passes and a 31-char one is rejected; the
        // password only has to be non-empty.
        if (name.length() > 30) {
            Toast.makeText(
                    this,
                    registerMediaOwner ? "昵称过长。" : "公司名过长",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() == 0) {
            Toast.makeText(this, "请输入密码。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The URL is https on URLDefine.HUN_WATER_HOST_ACCOUNT; encodedAuthority and encodedPath
        // take their values as given, without escaping.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        uriBuilder.encodedPath("/user/register");

        Map<String, String> params = new HashMap<String, String>();
        // invite_code is sent only for invited sign-ups, and type follows the same flag: 2 without
        // a code and 1 with one, the same values as the user type in UserInfoContent.
        if (!registerMediaOwner) {
            params.put("invite_code", inviteCode);
        }
        if (registerMediaOwner) {
            params.put("type", "2");
        }
        else {
            params.put("type", "1");
        }
        params.put("phone", cellphone);
        if (registerMediaOwner) {
            params.put("nick_name", name);
        } else {
            params.put("cmpy_name", name);
        }
        // The password is sent as MD5Util.encode of the typed text. sms_type is fixed at "1", and
        // the captcha is the one received through the Intent.
        params.put("password", MD5Util.encode(password));
        params.put("sms_type", "1");
        params.put("captcha", captcha);

        // The reply is handled asynchronously by registerRequestHandler below.
        HttpUtil.newUrlEncodedPost(uriBuilder.build().toString(), params, registerRequestHandler);
    }

    private AsyncHttpResponseHandler registerRequestHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            // Every transport or HTTP failure shows the same fixed toast, whatever statusCode or
            // throwable holds.
            Toast.makeText(AccountSetPasswordActivity.this, "登录失败。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // An empty body, a body fastjson cannot parse (the JSONException is only printed) and
            // a null parse result all end quietly, leaving the screen open with no message.
            if (responseString == null || responseString.length() == 0) {
                return;
            }

            BaseObject regObject = null;
            try {
                regObject = JSONObject.parseObject(responseString, BaseObject.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (regObject == null) {
                return;
            }

            // errno 0 finishes this activity. Any other errno shows errmsg if it is non-empty and
            // otherwise shows nothing.
            if (regObject.errno == 0) {
                finish();
            } else {
                if (regObject.errmsg != null && regObject.errmsg.length() > 0) {
                    Toast.makeText(AccountSetPasswordActivity.this, regObject.errmsg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
