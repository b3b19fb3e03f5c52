/*
 * Edits a single profile field chosen by the caller and saves it to the account server. The launch
 * intent supplies the parameter key to change, the title to show and the current value. The save
 * button posts the trimmed text under that key, together with the user id and session. On success
 * it asks AccountManager to refresh the user's info and finishes with RESULT_OK.
 */
package com.miridex.app.personalcenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.util.ErrorResponseHandler;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one attribute of the user's profile; RESULT_OK once the server took it.
 */
public class InfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request parameter name taken from the intent; the edited value is posted under this key.
     */
    private String attribute;
    private EditText valueEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        attribute = getIntent().getStringExtra(MyInfoActivity.INFO_ATTRIBUTE);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText(getIntent().getStringExtra(MyInfoActivity.INFO_ATTRIBUTE_NAME));
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        TextView save = (TextView) findViewById(R.id.tv_titlebar_right);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        valueEditText = (EditText) findViewById(R.id.contentEdit);
        valueEditText.setText(getIntent().getStringExtra(MyInfoActivity.INFO_VALUE));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the save button are registered with this listener, so any click
        // other than back is a save.
        if (v.getId() == R.id.iv_titlebar_back) {
            finish();
            return;
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        builder.encodedPath("/userinfo/modify_user_info");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        // Surrounding whitespace is dropped: "  Bob " is sent as "Bob", and text made only of
        // spaces is sent as an empty value.
        params.put(attribute, valueEditText.getText().toString().trim());
        HttpUtil.newUrlEncodedPost(builder.build().toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(InfoEditActivity.this, "修改失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseObject result = null;
                try {
                    result = JSONObject.parseObject(responseString, BaseObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparsable reply counts as a failure and shows the same message as a network
                // error. In both cases the screen stays open.
                if (result == null) {
                    Toast.makeText(InfoEditActivity.this, "修改失败。", Toast.LENGTH_SHORT).show();
                } else if (result.errno != 0) {
                    ErrorResponseHandler.handleError(result.errno);
                } else {
                    // The user's info is refreshed before RESULT_OK is returned, and only when
                    // errno is 0.
                    AccountManager.getInstance().updateUserInfo();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
