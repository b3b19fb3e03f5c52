/*
 * Second step of advertiser registration: takes the invite code from the launching intent and
 * hands it to a media-owner registration fragment placed in the main view. The back arrow in the
 * title bar simply finishes the activity.
 */
package com.miridex.app.account;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.base.BaseActivity;

public class AccountRegisterAdvertiseOwnerCellphoneActivity extends BaseActivity implements
        View.OnClickListener
{
    public static final String PARAM_INVITE_CODE = "invite_code";

    private String inviteCode;

    private AccountRegisterMediaOwnerFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Null when the intent carries no invite code extra; the value is passed to the fragment
        // as it is.
        this.inviteCode=this.getIntent().getStringExtra(PARAM_INVITE_CODE);

        this.setContentView(R.layout.activity_account_register_advertise_owner_cellphone);

        this.findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        TextView textView = (TextView) this.findViewById(R.id.tv_titlebar_title);
        textView.setText("注册广告主");

        this.mainFragment = AccountRegisterMediaOwnerFragment.newInstance(this.inviteCode);

        FragmentTransaction fragmentTransaction = this
                .getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_view, this.mainFragment);
        // A plain commit is enough here since onCreate runs before any state is saved.
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_titlebar_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
