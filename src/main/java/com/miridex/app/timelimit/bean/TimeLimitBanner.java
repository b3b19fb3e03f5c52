/*
 * Maps a banner JSON response: data.content becomes a list of entries, each holding a url string
 * and a redirect_url string.
 */
package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class TimeLimitBanner {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public ArrayList<Content> contentList;
    }

    public static class Content {

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "redirect_url")
        public String redirect_url;
    }
}
