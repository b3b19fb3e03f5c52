/*
 * Order content as fastjson fills it from OrderDetailObject's data.content: plain public fields
 * bound by name, prices as doubles, and consult_list carrying ConsultItem entries parsed the same
 * way.
 */
package com.miridex.app.mission.order.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class OrderObject {

    @JSONField
    public String ofc_account;

    @JSONField
    public String status;

    @JSONField
    public String show_day;

    @JSONField
    public String location;

    @JSONField
    public String pic;

    @JSONField
    public String show_hours;

    @JSONField
    public String clid;

    @JSONField
    public String oaid;

    @JSONField
    public double original_price;

    @JSONField
    public double ad_price;

    @JSONField
    public String aid;

    @JSONField
    public String art_url;

    @JSONField
    public String art_id;

    @JSONField(name = "abstract")
    public String art_abstract;

    @JSONField
    public String art_content;

    @JSONField
    public String art_title;

    @JSONField
    public String oa_nick_name;

    @JSONField
    public long ctime;

    @JSONField
    public ArrayList<ConsultItem> consult_list;
}
