/*
 * Stand-in for the WeChat SDK, which no registry serves; not the real SDK. Only the members that
 * the app calls. Sign-in: sendReq answers as the WeChat app would, by starting the app's
 * wxapi.WXEntryActivity with a new authorization code; handleIntent hands that answer to the handler.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
