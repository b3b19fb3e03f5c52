package com.miridex.app.original.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.timelimit.bean.TimeLimitBanner;

import java.util.ArrayList;

/**
 * The feed's banner response: entries under data.content, each an image url with the link opened
 * on tap, as in the flash sales' banner.
 */
public class OriginalBanner {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public ArrayList<Content> contentList;
    }

    public static class Content extends TimeLimitBanner.Content {
    }
}
