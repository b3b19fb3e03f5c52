/*
 * Singleton that keeps the signed-in session in the private "account" preferences. saveSession
 * writes the token and uid, and getSession and getUserId read them back. The user data is cached
 * in memory and also stored as JSON. The no-argument preferences() goes through
 * LanjingApplication's instance, so those calls require the application to have been created.
 * updateUserInfo fetches the user with the stored uid and token, stores the result and posts an
 * AccountObtainEvent. logout wipes the whole preferences file.
 */
package com.miridex.app.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.LanjingApplication;
import com.miridex.app.bean.UserInfoObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The signed-in account: its session (token, uid) and user data, kept across restarts.
 */
public class AccountManager {

    private static final String PREFERENCES = "account";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_DATA = "user_data";

    private static final AccountManager instance = new AccountManager();

    /**
     * In-memory copy of the user data; null means it has not been loaded yet, so getUserData falls
     * back to the stored JSON.
     */
    private UserInfoObject.UserInfoContent userData;

    public static AccountManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        // Using the application context gives the same file whichever context is passed in.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences preferences() {
        return preferences(LanjingApplication.getInstance());
    }

    public void saveSession(Context context, String token, String uid) {
        // apply writes to disk asynchronously, but later reads through the same SharedPreferences
        // see the new values at once.
        preferences(context).edit().putString(KEY_TOKEN, token).putString(KEY_UID, uid).apply();
    }

    public String getSession() {
        // Returns null when no token was ever saved or after logout.
        return preferences().getString(KEY_TOKEN, null);
    }

    public String getUserId() {
        return preferences().getString(KEY_UID, null);
    }

    public void setUserData(UserInfoObject.UserInfoContent data) {
        userData = data;
        // Passing null data removes the stored JSON, because putString with a null value removes
        // the key.
        preferences().edit().putString(KEY_USER_DATA, data == null ? null : JSON.toJSONString(data)).apply();
    }

    public UserInfoObject.UserInfoContent getUserData() {
        // The first call after a restart parses the stored JSON. If nothing is stored, the field
        // stays null and every call reads the preferences again.
        if (userData == null) {
            String json = preferences().getString(KEY_USER_DATA, null);
            if (json != null) {
                userData = JSON.parseObject(json, UserInfoObject.UserInfoContent.class);
            }
        }
        return userData;
    }

    public void logout(Context context) {
        userData = null;
        // clear removes the token, the uid and the user data together.
        preferences(context).edit().clear().apply();
    }

    public void gotoLogin(Context context) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        // NEW_TASK allows a non-activity context to start the login screen. CLEAR_TASK removes the
        // existing activities, so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Fetches the signed-in user again; on success stores it and posts an {@link AccountObtainEvent}.
     */
    public void updateUserInfo() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        builder.encodedPath("/user/info");
        Map<String, String> params = new HashMap<>();
        params.put("uid", getUserId());
        params.put("token", getSession());
        HttpUtil.newGet(builder.build().toString(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserInfoObject result = null;
                try {
                    result = JSONObject.parseObject(responseString, UserInfoObject.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only errno 0 together with a data object is stored and announced.
                if (result != null && result.errno == 0 && result.data != null) {
                    setUserData(result.data);
                    EventBus.getDefault().post(new AccountObtainEvent(result.data));
                }
            }
        });
    }
}
