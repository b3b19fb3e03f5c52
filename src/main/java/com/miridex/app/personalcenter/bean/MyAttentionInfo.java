package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 我关注的公众号信息
 */
public class MyAttentionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "oaid")
	public long oaId ; //关注id
	@JSONField(name = "ofc_account")
	public String ofcAccount;  //公众号ID
	@JSONField(name = "ofc_nick_name")
	public String ofcNickName;  //公众号昵称
	@JSONField(name = "category")
	public String category; //公众号分类
	@JSONField(name = "ctime")
	public long ctime; //添加时间
	@JSONField(name = "pic")
	public String pic; //头像url
}
