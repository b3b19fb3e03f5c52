/*
 * Push payload that adds a type code and a nested parameter object, holding a count and a link, to
 * the common envelope.
 */
package com.miridex.app.bean;

/**
 * 推送数据
 * 
 */
public class PushObject extends BaseObject {

    /**
     * 推送类型
     */
    public int t;
    
    /**
     * 参数
     */
    public PushParam p;
    
    public static class PushParam {
        
        /**
         * 未查看通知条数
         */
        public int n;
        
        /**
         * 跳转链接
         */
        public String j;
        
    }
    
}
