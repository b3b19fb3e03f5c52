package com.miridex.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.miridex.app.MainActivity;
import com.miridex.app.R;
import com.miridex.app.SplashActivity;
import com.miridex.app.WebshellActivity;
import com.miridex.app.bean.MsgNumObject;
import com.miridex.app.bean.PushObject;
import com.miridex.app.mission.contract.ContractDetailActivity;
import com.miridex.app.mission.order.ConsultOrderMissionListActivity;
import com.miridex.app.mission.order.RushOrderMissionListActivity;
import com.miridex.app.mission.revenue.AdmireRevenueListActivity;
import com.miridex.app.mission.revenue.OrderRevenueListActivity;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.personalcenter.SystemMessageActivity;
import com.miridex.app.util.BundleParamKey;
import com.miridex.app.util.LLog;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 推送管理器
 */
public class PushManager {
	private String token;
	private Map<Integer, Integer> pushCacheMap = new HashMap<Integer, Integer>();

	public static PushManager getInstance(){
		return Holder.inst;
	}
	private PushManager(){}
	
	public String getToken(Context ctx){
		return TextUtils.isEmpty(token) ? JPushInterface.getRegistrationID(ctx) : token;
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	protected void onPushMessage(PushObject obj){
		// type 1 messages are not counted
		if(obj != null && obj.t != 1){
			addPushObject(obj);
		}
		LLog.d("onPushMessage");
		EventBus.getDefault().post(new PushEventObject(obj));
	}
	
	public void initPushMap(MsgNumObject.MsgNum num){
		pushCacheMap.clear();
		pushCacheMap.put(2, num.type_2);
		pushCacheMap.put(3, num.type_3);
		pushCacheMap.put(4, num.type_4);
		pushCacheMap.put(5, num.type_5);
		pushCacheMap.put(6, num.type_6);
		pushCacheMap.put(7, num.type_7);
		pushCacheMap.put(8, num.type_8);
		pushCacheMap.put(9, num.type_9);
		pushCacheMap.put(10, num.type_10);
		pushCacheMap.put(11, num.type_11);
		pushCacheMap.put(12, num.type_12);
		pushCacheMap.put(13, num.type_13);
	}
	
	public int getPushObject(int type){
		return pushCacheMap.containsKey(type) ? pushCacheMap.get(type) : 0;
	}
	
	public void removePushObject(int type){
		if(pushCacheMap.containsKey(type)){

			pushCacheMap.remove(type);
		}
	}
	
	public void addPushObject(PushObject object){
		if(!pushCacheMap.containsKey(object.t)){

			pushCacheMap.put(object.t, object.p.n);
		}else{

			int i = pushCacheMap.get(object.t);
			pushCacheMap.put(object.t, object.p.n+i); 
		}
	}
	
	public void executePushJump(Context ctx, String schema){
		executePushJump(ctx, schema, false, "蓝鲸", "", null);
	}
	
	public void executePushJump(Context ctx, String schema, boolean showNotif, String title, String content, PushObject pushObject){
		if(TextUtils.isEmpty(schema) || !schema.startsWith("hunshui://"))return;

		int pos = schema.indexOf("?");
		if(pos<=0){
			pos = schema.length();
		}
		// path between the "hunshui://" prefix and the query string
		String path = schema.substring(10, pos);
		Map<String, String>params = WebshellActivity.URLRequest(schema);
		//首页
		if("index".equals(path)){
			openScreen(ctx, title, content, MainActivity.class, null, showNotif);
		}else if("article".equals(path)){
			String tid = null;
			if(params != null){
				tid = params.get("id");
			}
			if(!TextUtils.isEmpty(tid)){
				HashMap<String, String> map = new HashMap<String,String>();
				map.put("tid", tid);
				openScreen(ctx, title, content, OriginalDetailActivity.class, map, showNotif);
			}
		//系统消息列表
		}else if("smsg".equals(path)){
			openScreen(ctx, title, content, SystemMessageActivity.class, null, showNotif);
		//打赏
		}else if("reward".equals(path)){  
			openScreen(ctx, title, content, AdmireRevenueListActivity.class, null, showNotif);
		//新约单列表
		}else if("newconsult".equals(path)){  
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "1");
			openScreen(ctx, title, content, ConsultOrderMissionListActivity.class, map, showNotif);
		//已约单列表
		}else if("todoconsultfb".equals(path)){  
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "2");
			openScreen(ctx, title, content, ConsultOrderMissionListActivity.class, map, showNotif);
		//合同详情
		}else if("contract".equals(path)){  
			String tid = null;
			if(params != null){
				tid = params.get("id");
			}
			if(!TextUtils.isEmpty(tid)){
				HashMap<String, String> map = new HashMap<String,String>();
				map.put("contract_id", tid);
				openScreen(ctx, title, content, ContractDetailActivity.class, map, showNotif);
			}
		//审核新约
		}else if("newconsultm".equals(path)){  
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "1");
			openScreen(ctx, title, content, ConsultOrderMissionListActivity.class, map, showNotif);
		//审核已约单列表
		}else if("todoconsultm".equals(path)){  
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "2");
			openScreen(ctx, title, content, ConsultOrderMissionListActivity.class, map, showNotif);
		//秒杀，新促销单
		}else if("newflashsale".equals(path)){  
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "1");
			openScreen(ctx, title, content, RushOrderMissionListActivity.class, map, showNotif);
		//秒杀，已抢单
		}else if("todoflashsale".equals(path)){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "2");
			openScreen(ctx, title, content, RushOrderMissionListActivity.class, map, showNotif);
		//广告收入
		}else if("adincome".equals(path)){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("tab_type", "1");
			openScreen(ctx, title, content, OrderRevenueListActivity.class, map, showNotif);
		//跳转webview
		}else if("wap".equals(path)){
			String url = null;
			if(params != null){
				url = params.get("url");
			}
			if(!TextUtils.isEmpty(url)){
				url = URLDecoder.decode(url);
				HashMap<String, String> map = new HashMap<String,String>();
				map.put("url", url);
				openScreen(ctx, title, content, WebshellActivity.class, map, showNotif);
			}
		}
	}
	
	private void openScreen(Context ctx, String title,String content,Class<?> target,Map<String, String>args,boolean showNotif){
		if(showNotif){
			sendNotification(ctx, title, content, target, args);
		}else{
			directStart(ctx, target, args);
		}
	}
	
	private void directStart(Context ctx,Class<?> target,Map<String, String>args){
		Intent intent = new Intent(ctx, target);
		if(args != null && args.size()>0){
			Iterator<String> it = args.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				intent.putExtra(key, args.get(key));
			}
			
		}
		ctx.startActivity(intent);
	}
	private void sendNotification(Context ctx,String title,String content,Class<?> target,Map<String, String>args){
		NotificationManager nManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.pai_round, content, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(ctx, SplashActivity.class); 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        if(args != null && args.size()>0){
			Iterator<String> it = args.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				intent.putExtra(key, args.get(key));
			}
			
		}
        intent.putExtra(BundleParamKey.NOTIFICATION_INTENT_TARGET, target);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx,
        		R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(ctx, TextUtils.isEmpty(title) ? "派" : title, content,
                contentIntent);
        nManager.notify(R.string.app_name, notification);
	}
	private static class Holder{
		public static final PushManager inst = new PushManager();
	}
}
