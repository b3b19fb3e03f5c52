/*
 * Models one creative post and builds it from JSON response bodies in two shapes. The list parser
 * expects data.content to be an array and fills the summary fields of each entry. The single
 * parser expects data.content to be one object and also fills url, the text content and the praise
 * and admire user lists. Both check errno first, copy only the keys that are present, and flatten
 * the nested forward, comment, praise and admire objects onto plain fields. Both return null
 * rather than throwing on any failure, so callers must test for null before use.
 */
package com.miridex.app.original.bean;

import android.text.TextUtils;

import com.miridex.app.bean.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创意
 */
public class OriginalObject extends BaseObject {

    //tid
    public String tid;

    //作者
    public String author;

    //作者OA昵称
    public String oaNickName;

    //创意标题
    public String contentTitle;

    //摘要
    public String contentAbstract;

    //创意图片地址
    public String contentPicUrl;

    //发表时间
    public long createTime;

    //转发数
    public int forwardNum;

    //转发地址
    public String forwardUrl;

    //评论数
    public int commentNum;

    //点赞数
    public int praiseNum;

    //当前是否点赞
    public boolean praiseFlag;

    //点赞用户列表
    public ArrayList<String> praiseUserNameList;

    //当前是否赞赏
    public boolean admireFlag = false;

    /**
     * Filled only by the single-object parser from admire.user, and only when that array has at
     * least one entry; otherwise it stays null, never an empty list.
     */
    public ArrayList<String> admireUserPicList;

    //头像
    public String avatar;

    //创意URL
    public String url;

    /**
     * Stores the given list reference as is, without copying it.
     */
    public void setAdmireUserPicList(ArrayList<String> admireUserPicList) {
        this.admireUserPicList = admireUserPicList;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up on this object.
     */
    public ArrayList<String> getAdmireUserPicList() {
        return admireUserPicList;
    }

    /**
     * The single-object parser calls this only with a non-empty list built from praise.user, so a
     * post with no praise users keeps null here.
     */
    public void setPraiseUserNameList(ArrayList<String> praiseUserNameList) {
        this.praiseUserNameList = praiseUserNameList;
    }

    public ArrayList<String> getPraiseUserNameList() {
        return praiseUserNameList;
    }

    //创意文本内容
    public String content;

    /**
     * Only the single-object parser sets content; objects from the list parser return null here
     * unless it is set later.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getOaNickName() {
        return oaNickName;
    }

    public void setOaNickName(String oaNickName) {
        this.oaNickName = oaNickName;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentAbstract() {
        return contentAbstract;
    }

    public void setContentAbstract(String contentAbstract) {
        this.contentAbstract = contentAbstract;
    }

    public String getContentPicUrl() {
        return contentPicUrl;
    }

    public void setContentPicUrl(String contentPicUrl) {
        this.contentPicUrl = contentPicUrl;
    }

    /**
     * Holds the ctime value exactly as sent, as a long; this class does no unit conversion.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getForwardNum() {
        return forwardNum;
    }

    public void setForwardNum(int forwardNum) {
        this.forwardNum = forwardNum;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraiseFlag() {
        return praiseFlag;
    }

    public void setPraiseFlag(boolean praiseFlag) {
        this.praiseFlag = praiseFlag;
    }

    /**
     * Defaults to false from the field initializer, and becomes true only when a parsed
     * admire.flag is true or a caller sets it.
     */
    public boolean isAdmireFlag() {
        return admireFlag;
    }

    public void setAdmireFlag(boolean admireFlag) {
        this.admireFlag = admireFlag;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns null for null or empty text, a missing or nonzero errno, a missing data or content
     * key, an empty content array, or any JSONException; otherwise it returns one object per array
     * element, in order. Entries carry tid, ctime, avatar, author, oa_nick_name, title, abstract,
     * pic and the forward, comment, praise and admire counters and flags, but never url, content
     * or the user lists. For example,
     * [{"tid":"a1","forward":{"num":3},"praise":{"num":2,"flag":true}}] gives forwardNum 3,
     * forwardUrl null, praiseNum 2, praiseFlag true and commentNum 0.
     */
    public static ArrayList<OriginalObject> getOriginalListByContent(String content){
        if (TextUtils.isEmpty(content)){
            return null;
        }
        // Created only once a non-empty array is found, so every early exit and the catch leave it
        // null.
        ArrayList<OriginalObject> originalObjectList = null;
        try {
            JSONObject responseJSONObject = new JSONObject(content);
            if (responseJSONObject != null && responseJSONObject.has("errno")){
                // A non-numeric errno throws and lands in the catch; any value other than 0 skips
                // parsing and returns null.
                int errno = responseJSONObject.getInt("errno");
                if (errno == 0) {
                    // An errno of 0 without data returns at once, ending the same way as the other
                    // failure paths, with null.
                    if (!responseJSONObject.has("data")){
                        return null;
                    }
                    JSONObject dataJSONObject = responseJSONObject.getJSONObject("data");
                    if (dataJSONObject != null && dataJSONObject.has("content")){
                        // getJSONArray throws when content is a single object, which is the shape
                        // the single parser expects, so passing a detail response here yields
                        // null.
                        JSONArray originalContentJSONArray = dataJSONObject.getJSONArray("content");
                        if (originalContentJSONArray != null && originalContentJSONArray.length() > 0){
                            originalObjectList = new ArrayList<OriginalObject>();
                            for (int i = 0; i < originalContentJSONArray.length(); i++) {
                                JSONObject originalContentJSONObject = originalContentJSONArray.getJSONObject(i);
                                // Absent keys leave 0, false or null on this entry; admireFlag
                                // starts false from its initializer.
                                OriginalObject originalObject = new OriginalObject();
                                if (originalContentJSONObject.has("tid")) {
                                    originalObject.setTid(originalContentJSONObject.getString("tid"));
                                }
                                // The JSON key ctime maps to createTime; title, abstract and pic
                                // below likewise map to contentTitle, contentAbstract and
                                // contentPicUrl.
                                if (originalContentJSONObject.has("ctime")) {
                                    originalObject.setCreateTime(originalContentJSONObject.getLong("ctime"));
                                }
                                if (originalContentJSONObject.has("avatar")) {
                                    originalObject.setAvatar(originalContentJSONObject.getString("avatar"));
                                }
                                if (originalContentJSONObject.has("author")) {
                                    originalObject.setAuthor(originalContentJSONObject.getString("author"));
                                }
                                if (originalContentJSONObject.has("oa_nick_name")) {
                                    originalObject.setOaNickName(originalContentJSONObject.getString("oa_nick_name"));
                                }
                                if (originalContentJSONObject.has("title")) {
                                    originalObject.setContentTitle(originalContentJSONObject.getString("title"));
                                }
                                if (originalContentJSONObject.has("abstract")) {
                                    originalObject.setContentAbstract(originalContentJSONObject.getString("abstract"));
                                }
                                if (originalContentJSONObject.has("pic")) {
                                    originalObject.setContentPicUrl(originalContentJSONObject.getString("pic"));
                                }
                                if (originalContentJSONObject.has("forward")) {
                                    // If forward is present but not a JSON object, getJSONObject
                                    // throws and the whole list is dropped, not just this entry.
                                    JSONObject forwardJSONObject = originalContentJSONObject.getJSONObject("forward");
                                    if (forwardJSONObject.has("num")) {
                                        // getInt fails the whole parse if num is not numeric.
                                        originalObject.setForwardNum(forwardJSONObject.getInt("num"));
                                    }
                                    if (forwardJSONObject.has("url")) {
                                        originalObject.setForwardUrl(forwardJSONObject.getString("url"));
                                    }
                                }
                                if (originalContentJSONObject.has("comment")) {
                                    JSONObject commentJSONObject = originalContentJSONObject.getJSONObject("comment");
                                    if (commentJSONObject.has("num")) {
                                        originalObject.setCommentNum(commentJSONObject.getInt("num"));
                                    }
                                }
                                if (originalContentJSONObject.has("praise")) {
                                    // praise supplies the count and the flag; its user array is
                                    // ignored here.
                                    JSONObject praiseJSONObject = originalContentJSONObject.getJSONObject("praise");
                                    if (praiseJSONObject.has("num")) {
                                        originalObject.setPraiseNum(praiseJSONObject.getInt("num"));
                                    }
                                    if (praiseJSONObject.has("flag")) {
                                        originalObject.setPraiseFlag(praiseJSONObject.getBoolean("flag"));
                                    }
                                }

                                if (originalContentJSONObject.has("admire")) {
                                    JSONObject admireJSONObject = originalContentJSONObject.getJSONObject("admire");
                                    if (admireJSONObject.has("flag")) {
                                        originalObject.setAdmireFlag(admireJSONObject.getBoolean("flag"));
                                    }
                                }

                                originalObjectList.add(originalObject);
                            }
                        }
                    }
                }
            }
        }catch (JSONException je){
            // One malformed entry anywhere in the array discards every entry already built.
            originalObjectList = null;
        }
        return originalObjectList;
    }

    /**
     * Parses a detail response whose data.content is one object, or returns null on empty text,
     * any failed check or a JSONException. Unlike the list parser, it also reads url, content and
     * the praise.user and admire.user string arrays. If data.content is an empty object {}, the
     * result is a non-null object with every field at its default, so callers cannot use null to
     * detect an empty post.
     */
    public static OriginalObject getOriginalObjectByContent(String content){
        if (TextUtils.isEmpty(content)){
            return null;
        }
        OriginalObject originalObject = null;
        try {
            // The object is made before parsing; a JSONException after this point returns null,
            // not the partly filled object.
            originalObject = new OriginalObject();
            // If the text is not valid JSON, the constructor throws and the catch returns null.
            JSONObject responseJSONObject = new JSONObject(content);
            if (responseJSONObject != null && responseJSONObject.has("errno")){
                int errno = responseJSONObject.getInt("errno");
                if (errno == 0) {
                    // An errno of 0 with no data returns null here, discarding the object created
                    // above.
                    if (!responseJSONObject.has("data")){
                        return null;
                    }
                    JSONObject dataJSONObject = responseJSONObject.getJSONObject("data");
                    if (dataJSONObject != null && dataJSONObject.has("content")){
                        // getJSONObject throws when content is an array, the list shape, which
                        // sends the call to the catch and yields null.
                        JSONObject originalContentJSONObject = dataJSONObject.getJSONObject("content");
                        if (originalContentJSONObject != null) {
                            if (originalContentJSONObject.has("tid")) {
                                originalObject.setTid(originalContentJSONObject.getString("tid"));
                            }
                            if (originalContentJSONObject.has("avatar")) {
                                originalObject.setAvatar(originalContentJSONObject.getString("avatar"));
                            }
                            if (originalContentJSONObject.has("author")) {
                                originalObject.setAuthor(originalContentJSONObject.getString("author"));
                            }
                            if (originalContentJSONObject.has("oa_nick_name")) {
                                originalObject.setOaNickName(originalContentJSONObject.getString("oa_nick_name"));
                            }
                            // url has no setter, so it is assigned directly; the list parser never
                            // fills it.
                            if (originalContentJSONObject.has("url")) {
                                originalObject.url = originalContentJSONObject.getString("url");
                            }
                            if (originalContentJSONObject.has("content")) {
                                // The full text is read only here; the list parser fills
                                // contentAbstract instead.
                                originalObject.setContent(originalContentJSONObject.getString("content"));
                            }
                            if (originalContentJSONObject.has("ctime")) {
                                originalObject.setCreateTime(originalContentJSONObject.getLong("ctime"));
                            }
                            if (originalContentJSONObject.has("title")) {
                                originalObject.setContentTitle(originalContentJSONObject.getString("title"));
                            }
                            if (originalContentJSONObject.has("abstract")) {
                                originalObject.setContentAbstract(originalContentJSONObject.getString("abstract"));
                            }
                            if (originalContentJSONObject.has("pic")) {
                                originalObject.setContentPicUrl(originalContentJSONObject.getString("pic"));
                            }
                            // The nested forward, comment and praise objects are flattened the
                            // same way as in the list parser.
                            if (originalContentJSONObject.has("forward")) {
                                JSONObject forwardJSONObject = originalContentJSONObject.getJSONObject("forward");
                                if (forwardJSONObject.has("num")) {
                                    originalObject.setForwardNum(forwardJSONObject.getInt("num"));
                                }
                                if (forwardJSONObject.has("url")) {
                                    originalObject.setForwardUrl(forwardJSONObject.getString("url"));
                                }
                            }
                            if (originalContentJSONObject.has("comment")) {
                                JSONObject commentJSONObject = originalContentJSONObject.getJSONObject("comment");
                                if (commentJSONObject.has("num")) {
                                    originalObject.setCommentNum(commentJSONObject.getInt("num"));
                                }
                            }
                            if (originalContentJSONObject.has("praise")) {
                                JSONObject praiseJSONObject = originalContentJSONObject.getJSONObject("praise");
                                if (praiseJSONObject.has("num")) {
                                    originalObject.setPraiseNum(praiseJSONObject.getInt("num"));
                                }
                                if (praiseJSONObject.has("flag")) {
                                    originalObject.setPraiseFlag(praiseJSONObject.getBoolean("flag"));
                                }
                                // Each entry of praise.user is read as a string into
                                // praiseUserNameList, in array order; an empty array leaves the
                                // field null rather than setting an empty list.
                                if (praiseJSONObject.has("user")) {
                                    JSONArray praiseUserJSONArray = praiseJSONObject.getJSONArray("user");
                                    if (praiseUserJSONArray != null && praiseUserJSONArray.length() > 0) {
                                        ArrayList<String> praiseUserNameList = new ArrayList<String>();
                                        for (int i = 0; i < praiseUserJSONArray.length(); i++) {
                                            String nickName = praiseUserJSONArray.getString(i);
                                            praiseUserNameList.add(nickName);
                                        }
                                        originalObject.setPraiseUserNameList(praiseUserNameList);
                                    }
                                }
                            }

                            // admire.flag sets admireFlag; when admire or its flag is absent, the
                            // initializer's false remains.
                            if (originalContentJSONObject.has("admire")) {
                                JSONObject admireJSONObject = originalContentJSONObject.getJSONObject("admire");
                                if (admireJSONObject.has("flag")) {
                                    originalObject.setAdmireFlag(admireJSONObject.getBoolean("flag"));
                                }
                                if (admireJSONObject.has("user")) {
                                    // admire.user entries are read as strings, in order, into
                                    // admireUserPicList; as with praise users, an empty array
                                    // leaves the list null.
                                    JSONArray admireUserJSONArray = admireJSONObject.getJSONArray("user");
                                    if (admireUserJSONArray != null && admireUserJSONArray.length() > 0) {
                                        ArrayList<String> admireUserPicList = new ArrayList<String>();
                                        for (int i = 0; i < admireUserJSONArray.length(); i++) {
                                            String picUrl = admireUserJSONArray.getString(i);
                                            admireUserPicList.add(picUrl);
                                        }
                                        originalObject.setAdmireUserPicList(admireUserPicList);
                                    }
                                }
                            }
                        }
                    }else{
                        // Missing content, nonzero errno and missing errno all return null, as a
                        // JSONException does.
                        return null;
                    }
                }else{
                    // Reached when errno is present but not 0.
                    return null;
                }
            }else{
                // Reached when the body parses but has no errno key.
                return null;
            }
        }catch (JSONException je){
            // A malformed field discards the partly filled object, as the list parser does.
            je.printStackTrace();
            originalObject = null;
        }
        return originalObject;
    }

    /**
     * Lists the scalar fields only, leaving out avatar, url, content and both user lists. tid is
     * printed without quotes and the other strings with them, so a tid of a1 and an author of x
     * appear as tid=a1, author='x'.
     */
    @Override
    public String toString() {
        return "OriginalObject{" +
                "tid=" + tid +
                ", author='" + author + '\'' +
                ", oaNickName='" + oaNickName + '\'' +
                ", contentTitle='" + contentTitle + '\'' +
                ", contentAbstract='" + contentAbstract + '\'' +
                ", contentPicUrl='" + contentPicUrl + '\'' +
                ", createTime=" + createTime +
                ", forwardNum=" + forwardNum +
                ", forwardUrl='" + forwardUrl + '\'' +
                ", commentNum=" + commentNum +
                ", praiseNum=" + praiseNum +
                ", praiseFlag=" + praiseFlag +
                ", admireFlag=" + admireFlag +
                "}";
    }
}
