package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公众号列表
 */
public class OfficialAccountsObject extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "data")
	public OfficialAccountsData data;
	
	public static class OfficialAccountsData implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "content")
		public OfficialAccountsContent content;
	}
	
	public static class OfficialAccountsContent implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "bind_num")
		public int bindNum;
		
		@JSONField(name = "oalist")
		public ArrayList<OfficialAccount> oaList = new ArrayList<OfficialAccount>(); // 已绑公众号
	}
}
