/*
 * A fastjson-mapped contract: ids, creation time, title, description and ordered key/value items
 * shown as detail rows.
 */
package com.miridex.app.mission.contract.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * @description 合同对象
 */
public class ContractObject {
    @JSONField(name = "settle_id")
    public String settle_id;

    @JSONField(name = "slid")
    public String slid;

    /**
     * Unix seconds; the list adapter multiplies this by 1000 before formatting it.
     */
    @JSONField(name = "ctime")
    public long ctime;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    /**
     * When this is null, the detail adapter reports zero rows.
     */
    @JSONField(name = "items")
    public ArrayList<Item> items;

    public static class Item {
        @JSONField(name = "key")
        public String key;

        @JSONField(name = "value")
        public String value;
    }
}
