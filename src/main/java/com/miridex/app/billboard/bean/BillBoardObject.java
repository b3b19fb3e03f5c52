/*
 * Holds one leaderboard entry as decoded by fastjson, with each field mapped from the JSON key of
 * the same name.
 */
package com.miridex.app.billboard.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class BillBoardObject {
	@JSONField(name = "category")
	public String category;
	@JSONField(name = "pic")
	public String pic;
	@JSONField(name = "nick_name")
	public String nick_name;
	/**
	 * Kept as text; the adapter parses it to an int and treats a non-numeric value as no rank.
	 */
	@JSONField(name = "rank")
	public String rank;
	@JSONField(name = "worth")
	public String worth;
	@JSONField(name = "rank_id")
	public String rank_id;
	@JSONField(name = "ofc_account")
	public String ofc_account;
	@JSONField(name = "oaid")
	public String oaid;
	/**
	 * The adapter reads "1" as rising and "2" as falling.
	 */
	@JSONField(name = "trend")
	public String trend;
}
