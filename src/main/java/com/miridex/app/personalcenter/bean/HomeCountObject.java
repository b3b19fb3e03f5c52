package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;

public class HomeCountObject extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "data")
	public HomeCountData data;
	public static class HomeCountData implements Serializable{
		private static final long serialVersionUID = 1L;
		@JSONField(name = "content")
		public HomeCount content;
	}
	
	public static class HomeCount implements Serializable{
		private static final long serialVersionUID = 1L;
		@JSONField(name = "bind_num")
		public int bindNum;
		@JSONField(name = "followee_num")
		public int followeeNum;
	}
}
