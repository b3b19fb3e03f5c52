/*
 * Maps the admire revenue list response for fastjson: data.revenue holds the account summary and
 * data.content holds the records for AdmireRevenueListAdapter.
 */
package com.miridex.app.mission.revenue.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.util.ArrayList;

public class AdmireRevenueListObject extends BaseObject {
    @JSONField(name = "data")
    public Data data;

    public static class Data {
        @JSONField(name = "revenue")
        public Revenue revenue;
        @JSONField(name = "content")
        public ArrayList<AdmireRevenueObject> content;
    }

    public static class Revenue {
        /**
         * These summary amounts are parsed as doubles, unlike the string amounts in the advert
         * revenue summary.
         */
        @JSONField(name = "settlement_amount")
        public double settlement_amount;
        @JSONField(name = "accumulated_income")
        public double accumulated_income;
        @JSONField(name = "remainder")
        public double remainder;
        @JSONField(name = "limit")
        public double limit;
    }
}
