/*
 * fastjson binding for the contracts list response. Either data or content may be null when it is
 * absent from the JSON.
 */
package com.miridex.app.mission.contract.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.util.ArrayList;

/**
 * Response holding a page of contracts under data.content.
 */
public class ContractListObject extends BaseObject {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "content")
        public ArrayList<ContractObject> content;
    }
}
