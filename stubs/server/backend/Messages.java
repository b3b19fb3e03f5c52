/*
 * Part of the backend's stand-in (see Backend): articles and their comments, system messages and
 * the unread counts.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Messages {

    static void register(Backend backend) {
        backend.route("/original/detail", params -> {
            String uid = backend.user(params).getString("uid");
            JSONObject article = backend.find("articles", "tid", Backend.require(params, "tid"));
            if (article == null) {
                throw new Backend.Fail(20701, "文章不存在。");
            }
            return Backend.content(article(backend, article, uid, true));
        });

        backend.route("/original/comments", params -> {
            String tid = Backend.require(params, "tid");
            return Backend.content(backend.rows("comments", comment -> tid.equals(comment.getString("tid")), "cid"));
        });

        // The user's system messages, newest first; those sent are marked read.
        backend.route("/system_message/get", params -> {
            String uid = backend.user(params).getString("uid");
            JSONArray page = Backend.page(backend.rows("system_messages", message -> uid.equals(message.getString("uid")),
                    "sys_msg_id"), "sys_msg_id", params, "first_smid", "last_smid");
            for (Object row : page) {
                ((JSONObject) row).put("read", true);
            }
            return page;
        });

        // Unread counts by push type: new articles, flash sales and ranks since the tabs' last visits,
        // unread system messages, and the counts kept for the tasks.
        backend.route("/msg/num", params -> {
            String uid = backend.user(params).getString("uid");
            JSONObject num = new JSONObject();
            num.put("type_2", backend.rows("articles", row -> row.getLongValue("ctime") > since(params, "indextime"), "tid").size());
            num.put("type_3", backend.rows("flashsales", row -> row.getLongValue("ctime") > since(params, "limittime"), "fsid").size());
            num.put("type_4", backend.rows("accounts", row -> row.getLongValue("rank_time") > since(params, "ranktime"), "oaid").size());
            for (int type = 5; type <= 12; type++) {
                num.put("type_" + type, 0);
            }
            for (Object row : backend.table("unread")) {
                JSONObject unread = (JSONObject) row;
                if (uid.equals(unread.getString("uid"))) {
                    num.put("type_" + unread.getIntValue("type"), unread.getIntValue("n"));
                }
            }
            num.put("type_13", backend.rows("system_messages", message -> uid.equals(message.getString("uid"))
                    && !message.getBooleanValue("read"), "sys_msg_id").size());
            return num;
        });
    }

    private static long since(java.util.Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** An article as the app's OriginalObject parsers read it; the detail adds the text and the names. */
    static JSONObject article(Backend backend, JSONObject article, String uid, boolean detail) {
        JSONObject json = new JSONObject();
        for (String field : new String[] {"tid", "ctime", "author", "title", "abstract", "pic", "url"}) {
            json.put(field, article.get(field));
        }
        JSONObject account = backend.find("accounts", "oaid", article.getString("oaid"));
        json.put("oa_nick_name", account == null ? "" : account.getString("nick_name"));
        json.put("avatar", account == null ? "" : account.getString("pic"));
        JSONObject forward = new JSONObject();
        forward.put("num", article.getIntValue("forward_num"));
        forward.put("url", article.getString("url"));
        json.put("forward", forward);
        JSONObject comment = new JSONObject();
        comment.put("num", backend.rows("comments", row -> article.getString("tid").equals(row.getString("tid")), "cid").size());
        json.put("comment", comment);
        JSONArray praisers = article.getJSONArray("praise_uids");
        JSONObject praise = new JSONObject();
        praise.put("num", praisers == null ? 0 : praisers.size());
        praise.put("flag", praisers != null && praisers.contains(uid));
        JSONArray admirers = article.getJSONArray("admire_uids");
        JSONObject admire = new JSONObject();
        admire.put("flag", admirers != null && admirers.contains(uid));
        if (detail) {
            json.put("content", article.getString("content"));
            praise.put("user", names(backend, praisers, "nick_name"));
            admire.put("user", names(backend, admirers, "url"));
        }
        json.put("praise", praise);
        json.put("admire", admire);
        return json;
    }

    private static JSONArray names(Backend backend, JSONArray uids, String field) {
        JSONArray names = new JSONArray();
        if (uids != null) {
            for (Object uid : uids) {
                JSONObject user = backend.find("users", "uid", uid);
                if (user != null) {
                    String name = user.getString(field);
                    names.add("nick_name".equals(field) && name.isEmpty() ? user.getString("cmpy_name") : name);
                }
            }
        }
        return names;
    }
}
