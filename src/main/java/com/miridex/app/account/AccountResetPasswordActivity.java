/*
 * Lets a user set a new password once a cellphone and captcha have been obtained, both passed in
 * as intent extras. onCreate reads the extras and wires the title-bar back button, two password
 * fields with clear buttons, and a confirm button. onClick sends confirm presses to
 * changePassword, which checks that both fields are filled and equal. It then posts the phone, an
 * MD5Util digest of the password and the captcha to /user/rewrite_pass.
 * changePasswordRequestHandler finishes the activity when the server reports errno 0.
 */
package com.miridex.app.account;

import android.content.Intent;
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

public class AccountResetPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Intent extra keys callers must set; both values are needed for the reset request.
	 */
	public static final String PARAM_CELLPHONE = "cellphone";
	public static final String PARAM_CAPTCHA = "captcha";
	
	private String cellphone;
	private String captcha;
	private View passwordClearButton;
	private View confirmPasswordClearButton;
	private EditText passwordEditText;
	private EditText confirmPasswordEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		cellphone = intent.getStringExtra(PARAM_CELLPHONE);
		captcha = intent.getStringExtra(PARAM_CAPTCHA);
		// A missing or empty cellphone or captcha makes the activity finish, since the request in
		// changePassword sends both.
		if (cellphone == null || cellphone.length() == 0 || captcha == null || captcha.length() == 0) {
			finish();
		}
		
		setContentView(R.layout.fragment_account_retrieve_password_pwd);
		
		findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
		
		TextView titleTextView = (TextView)findViewById(R.id.tv_titlebar_title);
		titleTextView.setText("重置密码");
		
		passwordEditText = (EditText)findViewById(R.id.accountpwd_edittext_pwd);
		passwordEditText.addTextChangedListener(this);
		passwordClearButton = findViewById(R.id.accountpwd_edittext_pwd_clear_button);
		passwordClearButton.setOnClickListener(this);
		
		confirmPasswordEditText = (EditText)findViewById(R.id.accountpwd_edittext_pwdconfirm);
		confirmPasswordEditText.addTextChangedListener(this);
		confirmPasswordClearButton = findViewById(R.id.accountpwd_edittext_pwdconfirm_clear_button);
		confirmPasswordClearButton.setOnClickListener(this);
		
		findViewById(R.id.accountpwd_textview_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id: back finishes, the clear buttons empty their fields, and confirm
		// starts the reset.
		switch (view.getId()) {
		case R.id.iv_titlebar_back:
			finish();
			break;
		case R.id.accountpwd_edittext_pwd_clear_button:
			passwordEditText.setText("");
			break;
		case R.id.accountpwd_edittext_pwdconfirm_clear_button:
			confirmPasswordEditText.setText("");
			break;
		case R.id.accountpwd_textview_confirm:
			changePassword();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) {
		String password = passwordEditText.getText().toString();
		if (password.length() == 0) {
			passwordClearButton.setVisibility(View.INVISIBLE);
		} else {
			passwordClearButton.setVisibility(View.VISIBLE);
		}
		
		String confirmPassword = confirmPasswordEditText.getText().toString();
		if (confirmPassword.length() == 0) {
			confirmPasswordClearButton.setVisibility(View.INVISIBLE);
		} else {
			confirmPasswordClearButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Validation order decides which single toast appears: empty password, then empty
	 * confirmation, then mismatch. For example, "abc" and "abd" pass the first two checks and fail
	 * the third.
	 */
	private void changePassword() {
		String password = passwordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();
		
		if (password.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (confirmPassword.length() == 0) {
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (! password.equals(confirmPassword)) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
		builder.encodedPath("/user/rewrite_pass");
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("phone", cellphone);
		// The password is passed through MD5Util.encode before posting; cellphone and captcha are
		// sent exactly as received in the extras.
		postParams.put("password", MD5Util.encode(passwordEditText.getText().toString()));
		postParams.put("captcha", captcha);
		HttpUtil.newUrlEncodedPost(builder.build().toString(), postParams, changePasswordRequestHandler);
	}
	
	/**
	 * Transport failures, empty bodies and unparsable bodies all show the same toast. A nonzero
	 * errno shows the server's errmsg only when it is non-empty, and errno 0 finishes the
	 * activity.
	 */
	private AsyncHttpResponseHandler changePasswordRequestHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Toast.makeText(AccountResetPasswordActivity.this, "修改密码失败。", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (responseString == null || responseString.length() == 0) {
				Toast.makeText(AccountResetPasswordActivity.this, "修改密码失败。", Toast.LENGTH_SHORT).show();
				return;
			}
			
			BaseObject responseObject = null;
			try {
				// A parse error is only logged, leaving responseObject null, so the next check
				// shows the failure toast.
				responseObject = JSONObject.parseObject(responseString, BaseObject.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (responseObject == null) {
				Toast.makeText(AccountResetPasswordActivity.this, "修改密码失败。", Toast.LENGTH_SHORT).show();
				return;
			} else if (responseObject.errno != 0) {
				if (responseObject.errmsg != null && responseObject.errmsg.length() > 0) {
					Toast.makeText(AccountResetPasswordActivity.this, responseObject.errmsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Finishing returns the user to whatever screen launched the reset.
				AccountResetPasswordActivity.this.finish();
			}
		}
		
	};
	
}
