package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemMessageObject extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "data")
	public List<SystemMessage> data = new ArrayList<SystemMessage>();
	
	public static class SystemMessage implements Serializable { 
		private static final long serialVersionUID = 1L;
		
		@JSONField(name = "action_type")
		public int actionType;
		@JSONField(name = "from_user")
		public SysUser fromUser; 
		@JSONField(name = "ctime")
		public long createTime;
		@JSONField(name = "sys_msg_id")
		public long sysMsgId;
		@JSONField(name = "action_content")
		public String actionContent="";
		@JSONField(name = "digest")
		public String digest="";
		@JSONField(name = "tid")
		public String tid; 
	}
	
	public static class SysUser implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@JSONField(name = "avatar")
		public String avatar;
		@JSONField(name = "uid")
		public String uid; 
		@JSONField(name = "nick_name")
		public String nickname; 
	}
}
