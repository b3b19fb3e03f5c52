/*
 * Hosts account registration with two radio tabs in the title bar, each swapping its own fragment
 * into the register body. Both fragments are built once in onCreate and kept in fields, so
 * switching tabs reattaches the same instances rather than creating new ones. Checking the first
 * tab at the end of onCreate fires the change listener, which loads the media-owner fragment as
 * the first page.
 */
package com.miridex.app.account;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.miridex.app.R;
import com.miridex.app.base.BaseActivity;

public class AccountRegisterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    private AccountRegisterMediaOwnerFragment accountRegisterMediaOwnerFragment;
    private AccountRegisterAdvertiseOwnerFragment accountRegisterAdvertiseOwnerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_account_register);

        this.findViewById(R.id.iv_titlebar_back).setOnClickListener(this);

        // Shows the radio group in the title bar so the two tabs can be picked.
        View v = this.findViewById(R.id.navbar_radio_group);
        v.setVisibility(View.VISIBLE);

        CompoundButton radioButton1 = (CompoundButton) this.findViewById(R.id.navbar_radio_button_1);
        radioButton1.setText("注册媒体主");
        radioButton1.setOnCheckedChangeListener(this);

        CompoundButton radioButton2 = (CompoundButton) this.findViewById(R.id.navbar_radio_button_2);
        radioButton2.setText("注册广告主");
        radioButton2.setOnCheckedChangeListener(this);

        // The media-owner fragment gets no invite code here, unlike the advertiser cellphone step,
        // which passes one in.
        this.accountRegisterMediaOwnerFragment = AccountRegisterMediaOwnerFragment.newInstance(null);
        this.accountRegisterAdvertiseOwnerFragment = AccountRegisterAdvertiseOwnerFragment.newInstance();

        // Must run after both fragments exist, because it triggers onCheckedChanged, which would
        // otherwise replace the body with a null field.
        radioButton1.setChecked(true);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // A tab change fires once for the button being unchecked and once for the one being
        // checked; only the checked call acts, so one switch yields one transaction.
        if (isChecked)
        {

            switch (buttonView.getId())
            {
                case R.id.navbar_radio_button_1:
                {
                    FragmentTransaction fragmentTransaction = this
                            .getFragmentManager().beginTransaction();

                    fragmentTransaction.replace(R.id.account_register_body,
                            this.accountRegisterMediaOwnerFragment);
                    // Allows the commit even after state has been saved, accepting that this swap
                    // may be lost if the activity is later restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
                case R.id.navbar_radio_button_2:
                {
                    FragmentTransaction fragmentTransaction = this
                            .getFragmentManager().beginTransaction();

                    fragmentTransaction.replace(R.id.account_register_body,
                            this.accountRegisterAdvertiseOwnerFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
                default:
                    break;
            }
        }
    }
}
