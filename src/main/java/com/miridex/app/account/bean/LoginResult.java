/*
 * Login response that adds the user's UserInfoContent, read from the JSON key data, to
 * BaseObject's error fields.
 */
package com.miridex.app.account.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;
import com.miridex.app.bean.UserInfoObject;

/**
 * 登录返回结果
 * 
 */
public class LoginResult extends BaseObject {

    @JSONField(name = "data")
    public UserInfoObject.UserInfoContent data;
    
}
