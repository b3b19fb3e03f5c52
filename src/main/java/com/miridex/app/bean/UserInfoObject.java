/*
 * Profile response made of BaseObject's errno and errmsg plus a data object whose fields map
 * one-to-one to JSON keys through @JSONField. Both classes implement Serializable, so a parsed
 * profile can be put in an Intent or Bundle or written with Java serialization.
 */
package com.miridex.app.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 模型对象：用户信息
 * <p>描述：用户信息</p>
 */
public class UserInfoObject extends BaseObject implements Serializable {
    
    /**
     * This value is fixed at 1; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    @JSONField(name = "data")
    public UserInfoContent data;
    
    /**
     * The class is static, so it is built without an outer instance, and LoginResult reuses it for
     * its data. It declares no serialVersionUID, so Java computes one from the class shape and any
     * field edit changes it.
     */
    public static class UserInfoContent implements Serializable {
        
        /**
         * 用户编号
         */
        @JSONField(name = "uid")
        public String uid;
        
        /**
         * 授权令牌
         */
        @JSONField(name = "token")
        public String token;
        
        /**
         * 用户状态
         */
        @JSONField(name = "status")
        public int status;
        
        /**
         * 用户类型：1代理商 2媒体方
         */
        @JSONField(name = "type")
        public int type;
        
        /**
         * 用户密级
         */
        @JSONField(name = "level")
        public int level;
        
        /**
         * 手机号
         */
        @JSONField(name = "phone")
        public String phone;
        
        /**
         * 微信名
         */
        @JSONField(name = "wx_name")
        public String wx_name;
        
        /**
         * 公司名
         */
        @JSONField(name = "cmpy_name")
        public String cmpy_name;
        
        /**
         * 邮箱
         */
        @JSONField(name = "email")
        public String email;
        
        /**
         * 图片
         */
        @JSONField(name = "url")
        public String url;
        
        /**
         * 昵称
         */
        @JSONField(name = "nick_name")
        public String nick_name;
        
    }
    
}
