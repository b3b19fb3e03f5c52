/*
 * Maps a JSON response whose data.content array fastjson reads into a list of entries, each with
 * category, art_id, title, aid and url strings.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class TimeLimitAtonceModel {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public ArrayList<Content> contentList;
    }

    public static class Content {

        @JSONField(name = "category")
        public String category;

        @JSONField(name = "art_id")
        public String artId;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "aid")
        public String aid;

        @JSONField(name = "url")
        public String url;
    }
}
