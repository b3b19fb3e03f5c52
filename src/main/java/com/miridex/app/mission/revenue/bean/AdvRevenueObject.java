/*
 * Holds one order revenue record as fastjson reads it. OrderRevenueListAdapter shows title,
 * pay_status, oa_nick_name, ofc_account, ctime and total_price, and passes olid to the order
 * detail screen.
 */
package com.miridex.app.mission.revenue.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AdvRevenueObject {
    @JSONField(name = "olid")
    public String olid;
    @JSONField(name = "pay_mode")
    public String pay_mode;
    @JSONField(name = "pay_number")
    public String pay_number;
    @JSONField(name = "pay_id")
    public String pay_id;
    @JSONField(name = "order_type")
    public String order_type;
    @JSONField(name = "pay_status")
    public String pay_status;
    @JSONField(name = "oa_nick_name")
    public String oa_nick_name;
    @JSONField(name = "ofc_account")
    public String ofc_account;
    /**
     * Read as a long so the adapter's multiplication by 1000 is done in long range.
     */
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "total_price")
    public String total_price;
    @JSONField(name = "ad_uname")
    public String ad_uname;
    @JSONField(name = "ofc_nick_name")
    public String ofc_nick_name;
}
