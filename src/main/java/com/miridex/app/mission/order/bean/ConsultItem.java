/*
 * Holds one entry of an order's consult list as fastjson reads it, with each public field bound to
 * the JSON key of the same name through @JSONField.
 */
package com.miridex.app.mission.order.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ConsultItem {

    @JSONField(name = "ofc_account")
    public String ofc_account;

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "ctime")
    public long ctime;

    @JSONField(name = "pic")
    public String pic;

    @JSONField(name = "fsid")
    public String fsid;

    @JSONField(name = "pay_status")
    public String pay_status;

    @JSONField(name = "show_hours")
    public String show_hours;

    /**
     * Both prices are ints here, while OrderObject declares its prices as doubles.
     */
    @JSONField(name = "original_price")
    public int original_price;

    @JSONField(name = "ad_price")
    public int ad_price;

    @JSONField(name = "oaid")
    public String oaid;

    @JSONField(name = "clid")
    public String clid;

    @JSONField(name = "oa_nick_name")
    public String oa_nick_name;
}
