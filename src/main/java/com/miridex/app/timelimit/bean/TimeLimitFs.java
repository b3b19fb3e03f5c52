/*
 * One price entry from a JSON list: regular price, promotional price and location, all read by
 * fastjson as strings.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class TimeLimitFs {

    @JSONField(name = "price")
    public String price;

    @JSONField(name = "promo_price")
    public String promoPrice;

    @JSONField(name = "location")
    public String location;
}
