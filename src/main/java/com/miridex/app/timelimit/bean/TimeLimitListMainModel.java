/*
 * One flat list-item record mapped by fastjson, with no data wrapper. Its fields are ids,
 * nickname, price and promotional price, picture, category, duration and account, all strings.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class TimeLimitListMainModel {

    /**
     * The blank line below does not detach the annotation; it still maps the uid key.
     */
    @JSONField(name = "uid")

    public String uid;

    @JSONField(name = "oaid")
    public String oaid;

    @JSONField(name = "fsid")
    public String fsid;

    @JSONField(name = "nick_name")
    public String nickName;

    @JSONField(name = "price")
    public String price;

    @JSONField(name = "promo_price")
    public String promoPrice;

    @JSONField(name = "pic")
    public String pic;

    @JSONField(name = "category")
    public String category;

    @JSONField(name = "duration_time")
    public String durationTime;

    @JSONField(name = "ofc_account")
    public String ofcAccount;
}
