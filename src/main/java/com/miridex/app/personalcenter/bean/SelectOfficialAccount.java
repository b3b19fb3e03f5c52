package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 可同步素材的公众号
 */
public class SelectOfficialAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	@JSONField(name = "oaid")
	public String oaId;

	@JSONField(name = "nick_name")
	public String nickName;

	/** 1 when the material is already synced to this account. */
	@JSONField(name = "is_sync")
	public int isSync;
}
