/*
 * Runs a registration screen that collects an 11-digit cellphone number and an SMS captcha, asks
 * the account host to send the code, then verifies it, both by HTTPS POST. Clicks go through
 * onClick to requestCaptcha or verifyCaptcha, and each of these first validates the fields and
 * shows a toast on bad input. requestCaptcha starts a background countdown thread that keeps the
 * request button disabled for 60 seconds. The shared requestCaptchaFailed flag lets the
 * send-response handler end that countdown early. A successful verification passes the invite
 * code, cellphone and captcha to AccountSetPasswordActivity and finishes the host activity.
 */
package com.miridex.app.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as both the click listener and the text watcher itself, so one instance handles every
 * button and both edit texts of its layout.
 */
public class AccountRegisterMediaOwnerFragment extends Fragment implements View.OnClickListener, TextWatcher {

	/**
	 * Set only by newInstance. A null or empty value selects the first top-text variant, and any
	 * non-null value is forwarded to the next screen.
	 */
	private String inviteCode;

	private View cellphoneClearButton;
	private View captchaClearButton;
	private EditText cellphoneEditText;
	private EditText captchaEditText;
	private TextView requestCaptchaButton;
	private CompoundButton agreeTermsOfServiceCheckBox;

	/**
	 * Written by the captchaRequestHandler callbacks and read by the countdown thread. True makes
	 * the countdown stop and re-enable the request button.
	 */
	private boolean requestCaptchaFailed;

	/**
	 * Sets the invite code as a plain field on the new instance; pass null or empty for the
	 * variant without one.
	 */
	public static AccountRegisterMediaOwnerFragment newInstance(String inviteCode) {
		AccountRegisterMediaOwnerFragment fragment = new AccountRegisterMediaOwnerFragment();
		fragment.inviteCode = inviteCode;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_account_register_media_owner, container, false);
		
		// Null and empty invite codes get the same top text; any other value gets the alternative
		// text.
		if (inviteCode == null || inviteCode.length() == 0) {
			TextView textView = (TextView)contentView.findViewById(R.id.account_register_media_owner_top_text);
			textView.setText("“我有公众号 我要接广告”");
		} else {
			TextView textView = (TextView)contentView.findViewById(R.id.account_register_media_owner_top_text);
			textView.setText("“我有大笔钱 我要投广告”");
		}
		
		contentView.findViewById(R.id.register_next_step_button).setOnClickListener(this);
		
		cellphoneEditText = (EditText)contentView.findViewById(R.id.register_cellphone_edit_text);
		cellphoneEditText.addTextChangedListener(this);
		cellphoneClearButton = contentView.findViewById(R.id.register_cellphone_clear_button);
		cellphoneClearButton.setOnClickListener(this);
		
		requestCaptchaButton = (TextView)contentView.findViewById(R.id.register_request_captcha_button);
		requestCaptchaButton.setOnClickListener(this);
		
		captchaEditText = (EditText)contentView.findViewById(R.id.register_captcha_edit_text);
		captchaEditText.addTextChangedListener(this);
		captchaClearButton = contentView.findViewById(R.id.register_captcha_clear_button);
		
		agreeTermsOfServiceCheckBox = (CompoundButton)contentView.findViewById(R.id.account_register_agree_terms_of_service_checkbox);
		
		captchaClearButton.setOnClickListener(this);
		
		return contentView;
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches by view id; ids not listed here, such as the terms checkbox, are ignored.
		switch (view.getId()) {
		case R.id.register_next_step_button:
			verifyCaptcha();
			break;
		case R.id.register_cellphone_clear_button:
			cellphoneEditText.setText("");
			break;
		case R.id.register_request_captcha_button:
			requestCaptcha();
			break;
		case R.id.register_captcha_clear_button:
			captchaEditText.setText("");
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable editable) {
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
	 * Validates the number, locks the button into a countdown, and sends the request in parallel.
	 * The countdown starts before any reply arrives, so a failure reply ends it early through
	 * requestCaptchaFailed.
	 */
	private void requestCaptcha() {
		if (! isCellphoneProvided()) {
			return;
		}
		
		// The time to wait for the next request, in seconds
		final int waitForSeconds = 60;
		
		// Pins the button's current measured size so the shorter countdown label does not resize
		// it.
		ViewGroup.LayoutParams params = requestCaptchaButton.getLayoutParams();
		params.width = requestCaptchaButton.getMeasuredWidth();
		params.height = requestCaptchaButton.getMeasuredHeight();
		requestCaptchaButton.setLayoutParams(params);
		requestCaptchaButton.setEnabled(false);
		requestCaptchaButton.setText(String.format(Locale.getDefault(), "%d秒", waitForSeconds));
		
		// Cleared before the thread starts so a failure flag left by an earlier request does not
		// end this countdown at once.
		requestCaptchaFailed = false;
		// Absolute deadline, e.g. a press at T ms gives T + 60000. The loop compares against it
		// instead of counting iterations, so sleep drift does not stretch the wait.
		final long nextRequestCaptchaTime = System.currentTimeMillis() + waitForSeconds * 1000L;
		new Thread() {

			@Override
			public void run() {
				// Ticks about once a second until the deadline passes or a failure response sets
				// the flag.
				while (!requestCaptchaFailed && nextRequestCaptchaTime > System.currentTimeMillis()) {
					Activity activity = getActivity();
					// Stops without touching views once the fragment is hidden, detached or has no
					// activity, leaving the button as it is.
					if (! isVisible() || isDetached() || activity == null) {
						return;
					}
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestCaptchaButton.setEnabled(false);
							// Whole seconds left, floored and clamped at zero, e.g. 59400 ms
							// remaining shows 59.
							int seconds = (int)Math.max(0, (nextRequestCaptchaTime - System.currentTimeMillis()) / 1000);
							requestCaptchaButton.setText(String.format(Locale.getDefault(), "%d秒", seconds));
						}
					});
					
					try {
						// An interrupt is only logged; the loop goes on checking the deadline and
						// the flag.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Same guard as inside the loop, applied before restoring the button on the UI
				// thread.
				Activity activity = getActivity();
				if (! isVisible() || isDetached() || activity == null) {
					return;
				}
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						requestCaptchaButton.setEnabled(true);
						requestCaptchaButton.setText("获取验证码");
					}
				});
			}
			
		}.start();
		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
		builder.encodedPath("/sms/app_send");
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("phone", cellphoneEditText.getText().toString());
		// The same type value is sent to /sms/verify.
		postParams.put("type", "1");
		HttpUtil.newUrlEncodedPost(builder.build().toString(), postParams, captchaRequestHandler);
	}
	
	/**
	 * Checks the number, then the captcha, then the terms checkbox, and stops at the first failure
	 * with one toast. Otherwise it posts phone, captcha and type to /sms/verify, and
	 * verifyCaptchaRequestHandler handles the reply.
	 */
	private void verifyCaptcha() {
		if (!isCellphoneProvided() || !isCaptchaProvided()) {
			return;
		}
		
		if (! agreeTermsOfServiceCheckBox.isChecked()) {
			Toast.makeText(getActivity(), "请先同意《派客户服务协议》", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
		builder.encodedPath("/sms/verify");
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("phone", cellphoneEditText.getText().toString());
		postParams.put("verifycode", captchaEditText.getText().toString());
		postParams.put("type", "1");
		HttpUtil.newUrlEncodedPost(builder.build().toString(), postParams, verifyCaptchaRequestHandler);
	}
	
	/**
	 * Accepts exactly 11 ASCII digits, and empty and badly formed input get different toasts. For
	 * example, the 10-digit "1380013800" is not empty but fails the pattern.
	 */
	private boolean isCellphoneProvided() {
		String cellphone = cellphoneEditText.getText().toString();
		if (cellphone.length() == 0) {
			Toast.makeText(getActivity(), "请输入手机号码。", Toast.LENGTH_SHORT).show();
			return false;
		} else if (! cellphone.matches("^[0-9]{11}$")) {
			Toast.makeText(getActivity(), "手机号码格式不正确。", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Checks only that something was entered; length and content are left to the server.
	 */
	private boolean isCaptchaProvided() {
		String captcha = captchaEditText.getText().toString();
		if (captcha.length() == 0) {
			Toast.makeText(getActivity(), "请输入验证码。", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Reports the send result through requestCaptchaFailed for the countdown thread. A transport
	 * error, an empty or unparsable body, or a nonzero errno all count as failure.
	 */
	private AsyncHttpResponseHandler captchaRequestHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			requestCaptchaFailed = true;
			// The flag is set before this check, so the countdown still ends when no activity is
			// attached.
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), "请求验证码失败。", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (responseString == null || responseString.length() == 0) {
				requestCaptchaFailed = true;
				return;
			}
			
			BaseObject responseObject = null;
			try {
				// A parse error is only logged, leaving responseObject null, which the next branch
				// treats as failure.
				responseObject = JSONObject.parseObject(responseString, BaseObject.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (responseObject == null) {
				requestCaptchaFailed = true;
			} else if (responseObject.errno != 0) {
				requestCaptchaFailed = true;
				// The server's errmsg is shown only when it is non-empty and an activity exists.
				if (getActivity() != null && responseObject.errmsg != null && responseObject.errmsg.length() > 0) {
					Toast.makeText(getActivity(), responseObject.errmsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				requestCaptchaFailed = false;
			}
		}
		
	};
	
	/**
	 * On errno 0 it opens AccountSetPasswordActivity with invite code, cellphone and captcha as
	 * extras and finishes the host activity; every other outcome at most shows a toast.
	 */
	private AsyncHttpResponseHandler verifyCaptchaRequestHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), "校验验证码失败。", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// Returns before any toast or navigation when the fragment has no activity, so a late
			// reply after leaving the screen does nothing.
			if (getActivity() == null) {
				return;
			}
			if (responseString == null || responseString.length() == 0) {
				Toast.makeText(getActivity(), "校验验证码失败。", Toast.LENGTH_SHORT).show();
				return;
			}
			
			BaseObject responseObject = null;
			try {
				responseObject = JSONObject.parseObject(responseString, BaseObject.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (responseObject == null) {
				Toast.makeText(getActivity(), "校验验证码失败。", Toast.LENGTH_SHORT).show();
				return;
			} else if (responseObject.errno != 0) {
				if (responseObject.errmsg != null && responseObject.errmsg.length() > 0) {
					Toast.makeText(getActivity(), responseObject.errmsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Activity activity = getActivity();
				Intent intent = new Intent(activity, AccountSetPasswordActivity.class);
				// Any non-null invite code, including an empty one, is passed on.
				if (inviteCode != null) {
					intent.putExtra("invite_code", inviteCode);
				}
				// The fields are read again when the reply arrives, so the extras hold whatever
				// the edit texts contain at that moment.
				intent.putExtra("cellphone", cellphoneEditText.getText().toString());
				intent.putExtra("captcha", captchaEditText.getText().toString());
				startActivity(intent);
				// Finishing the host activity removes the registration screen, so back does not
				// return to it.
				activity.finish();
			}
		}
		
	};
	
}
