/*
 * Models one comment and turns a JSON response body into a list of them. The static parser walks
 * errno, then data, then the content array, and builds one object per element through the setters,
 * copying only the keys that are present. Every failure along that path comes back as null rather
 * than as an exception, so callers must check for null rather than for an empty list.
 */
package com.miridex.app.original.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginalCommentObject {
    public int cid;
    public int uid;
    public String tid;
    public String content;
    public long ctime;
    /**
     * The parser never reads reply_uid, reply_cid or is_del, so these three keep their default 0
     * unless a caller sets them.
     */
    public int reply_uid;
    public int reply_cid;
    public int is_del;
    public String sname;
    public String avatar;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getReply_uid() {
        return reply_uid;
    }

    public void setReply_uid(int reply_uid) {
        this.reply_uid = reply_uid;
    }

    public int getReply_cid() {
        return reply_cid;
    }

    public void setReply_cid(int reply_cid) {
        this.reply_cid = reply_cid;
    }

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns null for null or empty text, a missing or nonzero errno, a missing data or content
     * key, an empty content array, or any JSONException; otherwise it returns one entry per array
     * element, in array order. For example,
     * {"errno":0,"data":{"content":[{"cid":5,"content":"hi"}]}} gives one object with cid 5,
     * content "hi", tid null and ctime 0.
     */
    public static ArrayList<OriginalCommentObject> getOriginalCommentListByContent(String content){
        if (TextUtils.isEmpty(content)){
            return null;
        }
        // Stays null until a non-empty content array is found, which is how every early branch
        // ends up returning null.
        ArrayList<OriginalCommentObject> originalCommentObjectList = null;
        try {
            JSONObject responseJSONObject = new JSONObject(content);
            if (responseJSONObject != null && responseJSONObject.has("errno")) {
                // errno is read as an int; a non-numeric value throws and sends the whole call to
                // the catch.
                int errno = responseJSONObject.getInt("errno");
                if (errno == 0) {
                    if (responseJSONObject.has("data")) {
                        JSONObject dataJSONObject = responseJSONObject.getJSONObject("data");
                        if (dataJSONObject != null && dataJSONObject.has("content")) {
                            // getJSONArray throws if content holds anything other than an array,
                            // such as a single object, and the result is then null.
                            JSONArray originalContentJSONArray = dataJSONObject.getJSONArray("content");
                            if (originalContentJSONArray != null && originalContentJSONArray.length() > 0) {
                                originalCommentObjectList = new ArrayList<OriginalCommentObject>();
                                for (int i = 0; i < originalContentJSONArray.length(); i++) {
                                    JSONObject originalContentJSONObject = originalContentJSONArray.getJSONObject(i);
                                    // Each key is copied only if present, so absent keys leave 0
                                    // for numbers and null for strings on this element.
                                    OriginalCommentObject originalCommentObject = new OriginalCommentObject();
                                    if (originalContentJSONObject.has("cid")) {
                                        originalCommentObject.setCid(originalContentJSONObject.getInt("cid"));
                                    }
                                    if (originalContentJSONObject.has("uid")) {
                                        originalCommentObject.setUid(originalContentJSONObject.getInt("uid"));
                                    }
                                    if (originalContentJSONObject.has("tid")) {
                                        originalCommentObject.setTid(originalContentJSONObject.getString("tid"));
                                    }
                                    if (originalContentJSONObject.has("sname")) {
                                        originalCommentObject.setSname(originalContentJSONObject.getString("sname"));
                                    }
                                    if (originalContentJSONObject.has("avatar")) {
                                        originalCommentObject.setAvatar(originalContentJSONObject.getString("avatar"));
                                    }
                                    if (originalContentJSONObject.has("content")) {
                                        originalCommentObject.setContent(originalContentJSONObject.getString("content"));
                                    }
                                    if (originalContentJSONObject.has("ctime")) {
                                        // ctime is stored as the raw long from the JSON; no unit
                                        // conversion happens here.
                                        originalCommentObject.setCtime(originalContentJSONObject.getLong("ctime"));
                                    }
                                    originalCommentObjectList.add(originalCommentObject);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException je){
            // A bad value in any one element discards the comments already parsed, so the caller
            // never gets a partial list.
            originalCommentObjectList = null;
        }
        return originalCommentObjectList;
    }
}
