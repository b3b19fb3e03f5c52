package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAttentionObject extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;
	@JSONField(name = "data")
	public MyAttentionData data;
	
	public static class MyAttentionData implements Serializable{
		private static final long serialVersionUID = 1L;
		public List<MyAttentionInfo> content = new ArrayList<MyAttentionInfo>();
	}
}
