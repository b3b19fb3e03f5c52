/*
 * Maps a ranking-detail JSON response with fastjson. The payload sits under data.content and holds
 * an account's profile, ranking and category text, a price list and its show-day and push-time
 * strings.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class RankDetailModel {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public Content content;
    }

    public static class Content {

        @JSONField(name = "fsid")
        public String fsid;

        @JSONField(name = "nick_name")
        public String nickName;

        @JSONField(name = "wx_idty")
        public String wxIdty;

        @JSONField(name = "pic")
        public String pic;

        @JSONField(name = "fan_num")
        public String fanNum;

        @JSONField(name = "rnum_perweek")
        public String rNumPeekWeek;

        @JSONField(name = "ranking")
        public String ranking;

        @JSONField(name = "category")
        public String category;

        /**
         * abstract is a Java reserved word, so the field takes another name and the annotation
         * keeps the JSON key.
         */
        @JSONField(name = "abstract")
        public String companyAbstract;

        @JSONField(name = "ofc_account")
        public String ofcAccount;

        /**
         * Each price_list element becomes a RankPrice that pairs a price string with a location
         * string.
         */
        @JSONField(name = "price_list")
        public ArrayList<RankPrice> fsList;

        @JSONField(name = "show_day")
        public String showDay;

        @JSONField(name = "push_time")
        public String showTimePushTime;

        /**
         * enter is the only int field here, so it stays 0 when the key is absent while the string
         * fields stay null.
         */
        @JSONField(name = "enter")
        public int enter;

        @JSONField(name = "relation_type")
        public String relationType;
    }

    public static class RankPrice {

        @JSONField(name = "price")
        public String price;

        @JSONField(name = "location")
        public String location;
    }
}
