/*
 * Carries a user info content payload, handed over at construction and read through the public
 * field.
 */
package com.miridex.app.account;

import com.miridex.app.bean.UserInfoObject;

public class AccountObtainEvent
{
    public UserInfoObject.UserInfoContent data;

    AccountObtainEvent(UserInfoObject.UserInfoContent data)
    {
        this.data = data;
    }


}
