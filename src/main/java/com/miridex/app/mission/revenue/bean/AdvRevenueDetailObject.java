/*
 * Maps an order revenue detail response whose data.content holds one AdvRevenueObject, read by
 * fastjson.
 */
package com.miridex.app.mission.revenue.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

public class AdvRevenueDetailObject extends BaseObject {
    @JSONField(name = "data")
    public Data data;

    public static class Data {
        @JSONField(name = "content")
        public AdvRevenueObject content;
    }
}
