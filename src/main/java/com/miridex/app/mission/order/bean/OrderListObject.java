package com.miridex.app.mission.order.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.util.ArrayList;

/**
 * Response holding a page of orders under data.content, and the hint for the tab.
 */
public class OrderListObject extends BaseObject {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "prompt_msg")
        public String prompt_msg;

        @JSONField(name = "content")
        public ArrayList<OrderObject> content;
    }
}
