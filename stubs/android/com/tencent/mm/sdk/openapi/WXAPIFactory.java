/*
 * Stand-in for the WeChat SDK, which no registry serves; not the real SDK. Only the members that
 * the app calls. Sign-in: sendReq answers as the WeChat app would, by starting the app's
 * wxapi.WXEntryActivity with a new authorization code; handleIntent hands that answer to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = id != null && id.equals(appId);
                return registered;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, req.getType());
                // This stub starts WXEntryActivity at once with ERR_OK and a fresh code. With the
                // real SDK, the answer comes from the WeChat app, where the user can also cancel
                // (ERR_USER_CANCEL).
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
