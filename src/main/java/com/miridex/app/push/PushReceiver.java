/*
 * Turns a custom push message into a PushObject and hands it to the PushManager singleton; when
 * the payload carries a non-empty jump target, it also asks PushManager to act on that target with
 * the push's title and message.
 */
package com.miridex.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.bean.PushObject;

/**
 * Takes a push message to PushManager: its counts, and its link as a notification.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages are handled; any other broadcast action returns at once.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        PushObject pushObject = null;
        try {
            pushObject = JSONObject.parseObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), PushObject.class);
        } catch (JSONException e) {
            // Malformed JSON is logged, and the message is then dropped by the null check below.
            e.printStackTrace();
        }
        if (pushObject == null) {
            return;
        }
        PushManager.getInstance().onPushMessage(pushObject);
        if (pushObject.p != null && !TextUtils.isEmpty(pushObject.p.j)) {
            PushManager.getInstance().executePushJump(context, pushObject.p.j, true,
                    intent.getStringExtra(JPushInterface.EXTRA_TITLE), pushObject.msg, pushObject);
        }
    }
}
