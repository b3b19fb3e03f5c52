/*
 * Maps the advert revenue list response for fastjson, pairing a summary in data.revenue with the
 * record list in data.content.
 */
package com.miridex.app.mission.revenue.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.util.ArrayList;

public class AdvRevenueListObject extends BaseObject {
    @JSONField(name = "data")
    public Data data;

    public static class Data {
        @JSONField(name = "revenue")
        public Revenue revenue;
        @JSONField(name = "content")
        public ArrayList<AdvRevenueObject> content;
    }

    public static class Revenue {
        /**
         * These summary amounts stay strings, unlike the double fields of the admire summary.
         */
        @JSONField(name = "settlement_amount")
        public String settlement_amount;
        @JSONField(name = "accumulated_income")
        public String accumulated_income;
        @JSONField(name = "remainder")
        public String remainder;
    }
}
