package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;

public class UserInfoObject extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "data")
	public UserInfoData data;
	
	public static class UserInfoData implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "content")
		public UserInfoContent content;
	}
	
	public static class UserInfoContent implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "avatar")
		public String avatar;
		@JSONField(name = "level")
		public String level;
		@JSONField(name = "cmpy_name")
		public String cmpyName;
		@JSONField(name = "wx_nick_name")
		public String wxNickName;
		@JSONField(name = "ofc_account")
		public String ofcAccount;
		@JSONField(name = "email")
		public String email;
		
	}
}
