/*
 * Receives WeChat SDK callbacks delivered to this activity and turns a successful authorization
 * into an openid. onCreate and onNewIntent pass the intent to the IWXAPI, which calls back onResp.
 * For an accepted authorization, the returned code is sent with the app credentials to the
 * access_token endpoint by HTTP GET. getOpenIdHandler then parses the JSON reply and posts an
 * ObtainWechatAccountEvent on the default EventBus. Each authorization outcome ends by finishing
 * the activity, with a toast on cancel or failure.
 */
package com.miridex.app.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.miridex.app.R;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Shared handler for the token request; onSuccess finishes the activity on every path,
     * including empty replies and unparsable JSON.
     */
    private AsyncHttpResponseHandler getOpenIdHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Toast.makeText(WXEntryActivity.this, "授权失败。", Toast.LENGTH_SHORT).show();
			WXEntryActivity.this.finish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (responseString == null || responseString.length() == 0) {
				Toast.makeText(WXEntryActivity.this, "授权失败。", Toast.LENGTH_SHORT).show();
				WXEntryActivity.this.finish();
				return;
			}
			try {
				JSONObject respObj = new JSONObject(responseString);
				
				ObtainWechatAccountEvent event = new ObtainWechatAccountEvent();
				// optString yields an empty string when the reply has no "openid" key, such as an
				// error object, and the event is still posted.
				event.openId = respObj.optString("openid");

				EventBus.getDefault().post(event);
				
			} catch (JSONException e) {
				Toast.makeText(WXEntryActivity.this, "授权失败。", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			WXEntryActivity.this.finish();
		}
	};
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent consistent with the intent just handled when
		// the activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 授权登录的回调
		if (resp.getType() == 1) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				
                Uri.Builder builder = new Uri.Builder();
	            builder.scheme("https");
	            builder.encodedAuthority("api.weixin.qq.com");
	            builder.encodedPath("/sns/oauth2/access_token");
	            
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("appid", "YOUR_WECHAT_APP_ID");
				params.put("secret", "YOUR_WECHAT_APP_SECRET");
				// The cast relies on authorization responses being SendAuth.Resp; this code is
				// what the access_token endpoint exchanges for the token and openid.
				params.put("code", ((SendAuth.Resp) resp).code);
				params.put("grant_type", "authorization_code");
	            
	            HttpUtil.newGet(builder.build().toString(), params, getOpenIdHandler);
				
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
				Toast.makeText(this, "取消授权。", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				Toast.makeText(this, "授权失败。", Toast.LENGTH_SHORT).show();
				this.finish();
			}
			
		} else if (resp.getType() == 2) {
			// This response type is finished without inspecting errCode.
			this.finish();
		}
	}

}
