/*
 * First step of advertiser registration: the user types an invite code, and the next-step button
 * posts it to the account host's invitation check endpoint as a URL-encoded form. The response
 * handler parses the reply into a BaseObject; on errno 0 it opens the cellphone registration
 * activity with the code and finishes the hosting activity, otherwise it shows a toast. A text
 * watcher keeps the clear button shown only while the field has text.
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
import android.widget.EditText;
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
import java.util.Map;

import org.apache.http.Header;

public class AccountRegisterAdvertiseOwnerFragment extends Fragment implements View.OnClickListener,
        TextWatcher
{
    private EditText inviteCodeEditText;
    private View inviteCodeClearButton;

    public static AccountRegisterAdvertiseOwnerFragment newInstance()
    {
        AccountRegisterAdvertiseOwnerFragment fragment = new AccountRegisterAdvertiseOwnerFragment();

        return fragment;
    }

    public AccountRegisterAdvertiseOwnerFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The field and clear button are assigned here, so they stay null until onCreateView runs;
        // the watcher and click handlers rely on them.
        View root = inflater.inflate(R.layout.fragment_account_register_advertise_owner, container, false);

        View view = root.findViewById(R.id.register_next_step_button);
        view.setOnClickListener(this);

        this.inviteCodeEditText = (EditText) root.findViewById(R.id.register_invite_code_edit_text);
        this.inviteCodeEditText.addTextChangedListener(this);
        this.inviteCodeClearButton = root.findViewById(R.id.register_invite_code_clear_button);
        this.inviteCodeClearButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.register_next_step_button:
                this.sendVerifyInviteCodeRequest();
                break;
            case R.id.register_invite_code_clear_button:
                this.inviteCodeEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so neighbouring views
        // do not move as the field empties and fills.
        if (this.inviteCodeEditText.getText().length() == 0)
        {
            this.inviteCodeClearButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.inviteCodeClearButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One handler instance serves every check request; its callbacks run after the network reply,
     * possibly after the fragment has left its activity.
     */
    private AsyncHttpResponseHandler verifyInviteCodeRequestHandler = new TextHttpResponseHandler()
    {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            // getActivity returns null once the fragment is detached, leaving no context for a
            // toast, so the result is dropped.
            if (AccountRegisterAdvertiseOwnerFragment.this.getActivity() == null)
                return;
            Toast.makeText(AccountRegisterAdvertiseOwnerFragment.this.getActivity(),
                    "检查邀请码失败。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            if (AccountRegisterAdvertiseOwnerFragment.this.getActivity() == null)
                return;
            // An empty or missing body is ignored silently, with no toast, unlike a body that
            // fails to parse.
            if (responseString == null || responseString.length() == 0)
                return;

            BaseObject result = null;
            try
            {
                // A malformed body throws JSONException, which is only logged, so result stays
                // null and the failure toast below is shown.
                result = JSONObject.parseObject(responseString, BaseObject.class);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }

            if (result == null)
            {
                Toast.makeText(AccountRegisterAdvertiseOwnerFragment.this.getActivity(),
                        "检查邀请码失败。", Toast.LENGTH_SHORT).show();
                return;
            }

            // Any nonzero errno counts as rejection; the server's errmsg is shown when present,
            // otherwise the user gets no message.
            if (result.errno != 0)
            {
                if (result.errmsg != null && result.errmsg.length() > 0)
                {
                    Toast.makeText(AccountRegisterAdvertiseOwnerFragment.this.getActivity(),
                            result.errmsg, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            Activity activity = AccountRegisterAdvertiseOwnerFragment.this.getActivity();
            Intent intent = new Intent(activity, AccountRegisterAdvertiseOwnerCellphoneActivity.class);
            intent.putExtra(AccountRegisterAdvertiseOwnerCellphoneActivity.PARAM_INVITE_CODE,
                    AccountRegisterAdvertiseOwnerFragment.this.inviteCodeEditText.getText().toString());
            AccountRegisterAdvertiseOwnerFragment.this.startActivity(intent);
            // Finishing the hosting activity removes the registration screen, so going back from
            // the cellphone step does not return here.
            activity.finish();
        }
    };


    private void sendVerifyInviteCodeRequest()
    {
        String inviteCode = this.inviteCodeEditText.getText().toString();

        // An empty code is caught locally with a prompt, and no request is sent.
        if (inviteCode.length() == 0)
        {
            Toast.makeText(this.getActivity(), "请输入邀请码。", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri.Builder builder = new Uri.Builder();

        builder.scheme("http")
                .encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT)
                .encodedPath("/invitation/checkinvitationcode");
        Map<String, String> params = new HashMap<String, String>();
        params.put("invite_code", inviteCode);

        // The reply arrives later on verifyInviteCodeRequestHandler; nothing here waits for it, so
        // tapping next again sends another request.
        HttpUtil.newUrlEncodedPost(builder.build().toString(), params, this.verifyInviteCodeRequestHandler);
    }
}
