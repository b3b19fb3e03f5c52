/*
 * Stand-in for the WeChat SDK, which no registry serves; not the real SDK. Only the members that
 * the app calls. Sign-in: sendReq answers as the WeChat app would, by starting the app's
 * wxapi.WXEntryActivity with a new authorization code; handleIntent hands that answer to the handler.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** The type of sign-in requests and answers. */
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
