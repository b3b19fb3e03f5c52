/*
 * Response wrapper for a contract detail request: BaseObject's fields plus a data object whose
 * content holds the ContractObject.
 */
package com.miridex.app.mission.contract.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

/**
 * @description 合同详情对象
 */
public class ContractDetailObject extends BaseObject {

    @JSONField(name = "data")
    public Data data;

    public static class Data {
        @JSONField(name = "content")
        public ContractObject content;
    }
}
