package com.miridex.app.timelimit.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * Response bean whose data.content is a page of flash sales.
 */
public class TimeLimitListModel {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public ArrayList<TimeLimitListMainModel> content;
    }
}
