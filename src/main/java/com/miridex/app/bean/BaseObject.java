/*
 * Common response envelope fields that other response types extend and parse into.
 */
package com.miridex.app.bean;

/**
 * 基本数据
 */
public class BaseObject {
    /**
     * 错误编号
     */
    public int errno;
    
    /**
     * 错误信息
     */
    public String errmsg;
    
    public String msg;

}
