/*
 * Maps a time-limited detail JSON response with fastjson. data.content holds ids, profile and
 * ranking text, category, abstract and account, a list of TimeLimitFs price entries, and the show
 * day and push time as strings.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class TimeLimitDetailModel {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public Content content;
    }

    public static class Content {

        @JSONField(name = "uid")
        public String uid;

        @JSONField(name = "oaid")
        public String oaId;

        @JSONField(name = "fsid")
        public String fsId;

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
         * abstract is a Java keyword, so the field is renamed and the annotation carries the JSON
         * key.
         */
        @JSONField(name = "abstract")
        public String companyAbstract;

        @JSONField(name = "ofc_account")
        public String ofcAccount;

        /**
         * Each fs_list element maps to a TimeLimitFs with price, promo_price and location; the
         * list is null when the key is missing.
         */
        @JSONField(name = "fs_list")
        public ArrayList<TimeLimitFs> fsList;

        @JSONField(name = "show_day")
        public String showDay;

        @JSONField(name = "push_time")
        public String showTimePushTime;
    }
}
