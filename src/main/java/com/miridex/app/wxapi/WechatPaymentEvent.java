/*
 * Marker event with no fields, so its type alone is the signal.
 */
package com.miridex.app.wxapi;

public class WechatPaymentEvent {
    public WechatPaymentEvent() {
    }
}
