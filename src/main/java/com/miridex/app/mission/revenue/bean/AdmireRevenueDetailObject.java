/*
 * Maps an admire revenue detail response whose data.content holds one AdmireRevenueObject, using
 * fastjson field names.
 */
package com.miridex.app.mission.revenue.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

public class AdmireRevenueDetailObject extends BaseObject {
    @JSONField(name = "data")
    public Data data;

    public static class Data {
        @JSONField(name = "content")
        public AdmireRevenueObject content;
    }
}
