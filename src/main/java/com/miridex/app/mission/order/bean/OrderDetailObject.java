/*
 * Response envelope for an order detail: the BaseObject fields plus data.content holding one
 * OrderObject.
 */
package com.miridex.app.mission.order.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

public class OrderDetailObject extends BaseObject{

    @JSONField
    public Data data;

    public static class Data {

        @JSONField
        public OrderObject content;
    }
}
