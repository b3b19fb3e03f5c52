/*
 * One bound official account as sent by the server, mapped by fastjson from its snake_case keys.
 */
package com.miridex.app.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 已绑定的公众号
 */
public class OfficialAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	@JSONField(name = "oaid")
	public String oaId;

	@JSONField(name = "nick_name")
	public String nickName;

	@JSONField(name = "category")
	public String category;

	/**
	 * The only numeric field; all the other fields arrive as strings.
	 */
	@JSONField(name = "order_num")
	public int orderNum;

	@JSONField(name = "accumulated_income")
	public String accumulatedIncome;

	@JSONField(name = "ranking")
	public String ranking;
}
