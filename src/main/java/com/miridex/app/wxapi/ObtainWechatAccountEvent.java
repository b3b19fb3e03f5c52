/*
 * Event carrying the WeChat openid that WXEntryActivity posts on the EventBus.
 */
package com.miridex.app.wxapi;

public class ObtainWechatAccountEvent {

	public String openId;

}
