package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择公众号
 */
public class SelectOfficialAccountObject extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "data")
	public SelectOfficialAccountData data;
	
	public static class SelectOfficialAccountData implements Serializable{
		private static final long serialVersionUID = 1L;

		@JSONField(name = "content")
		public ArrayList<SelectOfficialAccount> content = new ArrayList<SelectOfficialAccount>();
	}
}
