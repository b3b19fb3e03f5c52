/*
 * Response body for the unread counts, where data holds one count field named type_N for each push
 * type.
 */
package com.miridex.app.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Unread counts by push type, fetched when the main screen starts.
 */
public class MsgNumObject extends BaseObject {

    @JSONField(name = "data")
    public MsgNum data;

    public static class MsgNum {
        /**
         * A field missing from the JSON stays 0.
         */
        public int type_2;
        public int type_3;
        public int type_4;
        public int type_5;
        public int type_6;
        public int type_7;
        public int type_8;
        public int type_9;
        public int type_10;
        public int type_11;
        public int type_12;
        public int type_13;
    }
}
