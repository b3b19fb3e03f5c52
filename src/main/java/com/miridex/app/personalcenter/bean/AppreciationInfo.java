package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 收入明细简单类
 */
public class AppreciationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "alid")
	public long alId;
	@JSONField(name = "title")
	public String title;
	@JSONField(name = "ctime")
	public long cTime;
	@JSONField(name = "totle_price")
	public double totalPrice;
	@JSONField(name = "img")
	public String img;
	@JSONField(name = "tid")
	public String tId;
	@JSONField(name = "is_sync")
	public int isSync;
}
