/*
 * Holds one admire revenue record as fastjson reads it; the list adapter shows nick_name, title,
 * ctime and totle_price and passes alid to the detail screen.
 */
package com.miridex.app.mission.revenue.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AdmireRevenueObject {
    @JSONField(name = "alid")
    public String alid;
    @JSONField(name = "pay_mode")
    public String pay_mode;
    @JSONField(name = "pay_number")
    public String pay_number;
    @JSONField(name = "oa_nick_name")
    public String oa_nick_name;
    @JSONField(name = "ofc_account")
    public String ofc_account;
    /**
     * Read as a long; the adapter multiplies it by 1000 before formatting it.
     */
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "totle_price")
    public String totle_price;
    @JSONField(name = "nick_name")
    public String nick_name;
}
