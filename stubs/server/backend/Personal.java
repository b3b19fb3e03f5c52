/*
 * Part of the backend's stand-in (see Backend): the personal centre: counts, profile and avatar,
 * appreciated materials and their sync, the user's official accounts and followed accounts.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

class Personal {

    /** The profile attributes that a user may change. */
    private static final List<String> EDITABLE = Arrays.asList("nick_name", "wx_name", "cmpy_name", "email", "url");

    static void register(Backend backend) {
        backend.route("/user/home", params -> {
            String uid = backend.user(params).getString("uid");
            JSONObject count = new JSONObject();
            count.put("bind_num", backend.rows("accounts", account -> uid.equals(account.getString("uid")), "oaid").size());
            count.put("followee_num", backend.rows("follows", follow -> uid.equals(follow.getString("uid")), "oaid").size());
            return Backend.content(count);
        });

        backend.route("/user/userinfo", params -> {
            JSONObject user = backend.user(params);
            JSONObject info = new JSONObject();
            info.put("avatar", user.getString("url"));
            info.put("level", user.getString("level"));
            info.put("cmpy_name", user.getString("cmpy_name"));
            info.put("wx_nick_name", user.getString("nick_name"));
            info.put("ofc_account", user.getString("wx_name"));
            info.put("email", user.getString("email"));
            return Backend.content(info);
        });

        backend.route("/userinfo/modify_user_info", params -> {
            JSONObject user = backend.user(params);
            boolean changed = false;
            for (String attribute : EDITABLE) {
                if (params.containsKey(attribute)) {
                    user.put(attribute, params.get(attribute));
                    changed = true;
                }
            }
            if (!changed) {
                throw new Backend.Fail(10001, "参数错误。");
            }
            return null;
        });

        // The uploaded picture, served back under its url.
        backend.route("/upload/user_pic", params -> {
            backend.user(params);
            String path = Backend.require(params, "file");
            JSONObject size = new JSONObject();
            size.put("url", "http://127.0.0.1" + path);
            size.put("w", 0);
            size.put("h", 0);
            JSONObject img = new JSONObject();
            img.put("n", size);
            img.put("s", size);
            JSONObject data = new JSONObject();
            data.put("img", img);
            return data;
        });

        backend.route("/admire/mylist", params -> {
            String uid = backend.user(params).getString("uid");
            JSONArray page = Backend.page(backend.rows("materials", material -> uid.equals(material.getString("uid")), "alid"),
                    "alid", params, "first_alid", "last_alid");
            for (Object row : page) {
                JSONObject material = (JSONObject) row;
                material.put("is_sync", synced(backend, material.getString("alid"), null) ? 1 : 0);
            }
            return Backend.content(page);
        });

        backend.route("/admire/sync_accounts", params -> {
            String uid = backend.user(params).getString("uid");
            String alid = Backend.require(params, "alid");
            JSONArray accounts = new JSONArray();
            for (Object row : backend.rows("accounts", account -> uid.equals(account.getString("uid")), "oaid")) {
                JSONObject account = (JSONObject) row;
                JSONObject item = new JSONObject();
                item.put("oaid", account.getString("oaid"));
                item.put("nick_name", account.getString("nick_name"));
                item.put("is_sync", synced(backend, alid, account.getString("oaid")) ? 1 : 0);
                accounts.add(item);
            }
            return Backend.content(accounts);
        });

        // Publishes the material (alid) to each chosen account of the user.
        backend.route("/admire/sync", params -> {
            String uid = backend.user(params).getString("uid");
            String alid = Backend.require(params, "alid");
            JSONObject material = backend.find("materials", "alid", alid);
            if (material == null || !uid.equals(material.getString("uid"))) {
                throw new Backend.Fail(20801, "素材不存在。");
            }
            for (String oaid : Backend.require(params, "oaids").split(",")) {
                JSONObject account = backend.find("accounts", "oaid", oaid);
                if (account == null || !uid.equals(account.getString("uid"))) {
                    throw new Backend.Fail(10002, "参数校验失败。");
                }
                if (!synced(backend, alid, oaid)) {
                    JSONObject sync = new JSONObject();
                    sync.put("alid", alid);
                    sync.put("oaid", oaid);
                    sync.put("tid", params.get("tid"));
                    backend.table("syncs").add(sync);
                }
            }
            return null;
        });

        backend.route("/official_accounts/my_list", params -> {
            String uid = backend.user(params).getString("uid");
            JSONArray list = new JSONArray();
            for (Object row : backend.rows("accounts", account -> uid.equals(account.getString("uid")), "oaid")) {
                JSONObject account = (JSONObject) row;
                String oaid = account.getString("oaid");
                JSONObject item = new JSONObject();
                item.put("oaid", oaid);
                item.put("nick_name", account.getString("nick_name"));
                item.put("category", account.getString("category"));
                item.put("ranking", account.getString("ranking"));
                JSONArray accepted = backend.rows("orders", order -> oaid.equals(order.getString("oaid"))
                        && Missions.ACCEPTED.equals(order.getString("status")), "clid");
                item.put("order_num", accepted.size());
                double income = 0;
                for (Object order : accepted) {
                    income += ((JSONObject) order).getDoubleValue("ad_price");
                }
                item.put("accumulated_income", String.format("%.2f", income));
                list.add(item);
            }
            JSONObject content = new JSONObject();
            content.put("bind_num", list.size());
            content.put("oalist", list);
            return Backend.content(content);
        });

        backend.route("/attention/lists", params -> {
            String uid = backend.user(params).getString("uid");
            JSONArray list = new JSONArray();
            for (Object row : backend.rows("follows", follow -> uid.equals(follow.getString("uid")), "ctime")) {
                JSONObject follow = (JSONObject) row;
                JSONObject account = backend.find("accounts", "oaid", follow.getString("oaid"));
                JSONObject item = new JSONObject();
                item.put("oaid", account.getLongValue("oaid"));
                item.put("ofc_account", account.getString("ofc_account"));
                item.put("ofc_nick_name", account.getString("nick_name"));
                item.put("category", account.getString("category"));
                item.put("pic", account.getString("pic"));
                item.put("ctime", follow.getLongValue("ctime"));
                list.add(item);
            }
            return Backend.content(list);
        });
    }

    /** Whether the material was synced to the account (to any account when oaid is null). */
    private static boolean synced(Backend backend, String alid, String oaid) {
        for (Object row : backend.table("syncs")) {
            JSONObject sync = (JSONObject) row;
            if (alid.equals(sync.getString("alid")) && (oaid == null || oaid.equals(sync.getString("oaid")))) {
                return true;
            }
        }
        return false;
    }
}
