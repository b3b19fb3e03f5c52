/*
 * Part of the backend's stand-in (see Backend): consult and rush orders, contracts, tip and ad
 * revenue, the withdraw, and WeChat's sign-in token exchange.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Missions {

    static final String PENDING = "待确认";
    static final String ACCEPTED = "已接单";
    static final String REJECTED = "已拒绝";

    static void register(Backend backend) {
        // A media owner's orders: tab 1 those awaiting an answer, tab 2 those accepted.
        backend.route("/consult/lists", params -> {
            String uid = backend.user(params).getString("uid");
            boolean flash = "flash".equals(params.get("attach"));
            boolean todo = "2".equals(params.get("tab"));
            JSONArray rows = backend.rows("orders", order -> uid.equals(order.getString("media_uid"))
                    && flash == "flash".equals(order.getString("attach"))
                    && (todo ? ACCEPTED : PENDING).equals(order.getString("status")), "clid");
            return list(todo ? "请到PC端订单管理复制文案完成发布操作。" : null,
                    Backend.page(rows, "clid", params, null, "last_clid"));
        });

        // An advertiser's ads with the answers of the media owners: tab 1 all, tab 2 the accepted.
        backend.route("/consult/lists_adv", params -> {
            String uid = backend.user(params).getString("uid");
            boolean flash = "flash".equals(params.get("attach"));
            boolean todo = "2".equals(params.get("tab"));
            JSONArray ads = new JSONArray();
            for (Object row : backend.rows("adverts", ad -> uid.equals(ad.getString("uid")), "aid")) {
                JSONObject ad = (JSONObject) row;
                JSONArray consults = backend.rows("orders", order -> ad.getString("aid").equals(order.getString("aid"))
                        && flash == "flash".equals(order.getString("attach"))
                        && (!todo || ACCEPTED.equals(order.getString("status"))), "clid");
                if (!consults.isEmpty()) {
                    JSONObject first = consults.getJSONObject(0);
                    JSONObject item = new JSONObject();
                    item.put("aid", ad.getString("aid"));
                    item.put("art_id", ad.getString("art_id"));
                    item.put("art_title", ad.getString("title"));
                    item.put("art_url", ad.getString("url"));
                    item.put("location", first.getString("location"));
                    item.put("show_day", first.getString("show_day"));
                    item.put("consult_list", consults);
                    ads.add(item);
                }
            }
            return list(null, Backend.page(ads, "aid", params, null, "last_aid"));
        });

        backend.route("/consult/detail", params -> Backend.content(order(backend, params, false)));
        backend.route("/media_order_manage/accept_consult", params -> {
            JSONObject order = order(backend, params, true);
            int discount = Integer.parseInt(params.getOrDefault("discount", "0"));
            order.put("status", ACCEPTED);
            order.put("discount", discount);
            order.put("ad_price", Math.max(0, order.getDoubleValue("ad_price") - discount));
            return null;
        });
        backend.route("/media_order_manage/reject_consult", params -> {
            order(backend, params, true).put("status", REJECTED);
            return null;
        });

        backend.route("/contract/lists", params -> {
            String uid = backend.user(params).getString("uid");
            JSONArray rows = backend.rows("contracts", contract -> contract.getJSONArray("uids").contains(uid), "settle_id");
            return Backend.content(Backend.page(rows, "settle_id", params, null, "last_slid"));
        });
        backend.route("/contract/detail", params -> {
            String uid = backend.user(params).getString("uid");
            JSONObject contract = backend.find("contracts", "settle_id", Backend.require(params, "slid"));
            if (contract == null || !contract.getJSONArray("uids").contains(uid)) {
                throw new Backend.Fail(20101, "合同不存在。");
            }
            return Backend.content(contract);
        });

        backend.route("/admire/revenue_list", params -> {
            String uid = backend.user(params).getString("uid");
            JSONObject data = Backend.content(Backend.page(
                    backend.rows("admires", admire -> uid.equals(admire.getString("uid")), "alid"), "alid", params, null, "last_alid"));
            data.put("revenue", backend.find("admire_revenue", "uid", uid));
            return data;
        });
        backend.route("/admire/revenue_detail", params ->
                Backend.content(owned(backend, params, "admires", "alid")));

        backend.route("/advert/revenue_list", params -> {
            String uid = backend.user(params).getString("uid");
            boolean settled = !"2".equals(params.get("tab"));
            JSONObject data = Backend.content(Backend.page(backend.rows("adv_revenues", revenue -> uid.equals(revenue.getString("uid"))
                    && settled == revenue.getBooleanValue("settled"), "olid"), "olid", params, null, "last_olid"));
            data.put("revenue", backend.find("adv_revenue", "uid", uid));
            return data;
        });
        backend.route("/advert/revenue_detail", params ->
                Backend.content(owned(backend, params, "adv_revenues", "olid")));

        // WeChat's token exchange: the sign-in code of an app that knows its secret gives an openid.
        backend.route("/sns/oauth2/access_token", params -> {
            JSONObject answer = new JSONObject();
            JSONObject app = backend.find("wechat_apps", "appid", params.get("appid"));
            String code = params.get("code");
            // A code is refused here only when it is empty, when grant_type is not
            // authorization_code, or when it was already exchanged. WeChat's real endpoint also
            // refuses a code it never issued, or one that has expired. This stub accepts any fresh
            // string as a code.
            if (app == null || !app.getString("secret").equals(params.get("secret"))) {
                answer.put("errcode", 40125);
                answer.put("errmsg", "invalid appsecret");
            } else if (code == null || code.isEmpty() || !"authorization_code".equals(params.get("grant_type"))
                    || backend.find("wechat_grants", "code", code) != null) {
                answer.put("errcode", 40029);
                answer.put("errmsg", "invalid code");
            } else {
                JSONObject grant = new JSONObject();
                grant.put("code", code);
                // WeChat gives one user the same openid for a given appid on every sign-in. Here
                // each exchange builds a new openid from the appid and code plus 12 random
                // characters, so no two sign-ins ever share an openid.
                grant.put("openid", "o" + Integer.toHexString((params.get("appid") + code).hashCode()) + Backend.newToken().substring(0, 12));
                backend.table("wechat_grants").add(grant);
                answer.put("access_token", Backend.newToken());
                answer.put("expires_in", 7200);
                answer.put("refresh_token", Backend.newToken());
                answer.put("openid", grant.getString("openid"));
                answer.put("scope", "snsapi_userinfo");
            }
            return new Backend.Raw(answer);
        });

        // The withdraw of the tip revenue to the WeChat account that the openid names.
        backend.route("/pay/promotiontrans", params -> {
            String uid = backend.user(params).getString("uid");
            String openid = Backend.require(params, "openid");
            if (backend.find("wechat_grants", "openid", openid) == null) {
                throw new Backend.Fail(20201, "微信授权无效。");
            }
            JSONObject revenue = backend.find("admire_revenue", "uid", uid);
            double amount = revenue == null ? 0 : revenue.getDoubleValue("settlement_amount");
            if (amount <= 0 || amount < revenue.getDoubleValue("limit")) {
                throw new Backend.Fail(20202, "未达到提现金额。");
            }
            revenue.put("accumulated_income", revenue.getDoubleValue("accumulated_income") + amount);
            revenue.put("remainder", Math.max(0, revenue.getDoubleValue("remainder") - amount));
            revenue.put("settlement_amount", 0);
            JSONObject transfer = new JSONObject();
            transfer.put("uid", uid);
            transfer.put("openid", openid);
            transfer.put("amount", amount);
            backend.table("transfers").add(transfer);
            return null;
        });
    }

    private static JSONObject list(String prompt, JSONArray content) {
        JSONObject data = Backend.content(content);
        data.put("prompt_msg", prompt);
        return data;
    }

    /** The order that clid names, seen by its media owner or advertiser (only the media owner answers it). */
    private static JSONObject order(Backend backend, Map<String, String> params, boolean answer) throws Backend.Fail {
        String uid = backend.user(params).getString("uid");
        JSONObject order = backend.find("orders", "clid", Backend.require(params, "clid"));
        if (order == null || !(uid.equals(order.getString("media_uid")) || !answer && uid.equals(order.getString("adv_uid")))) {
            throw new Backend.Fail(20301, "订单不存在。");
        }
        if (answer && !PENDING.equals(order.getString("status"))) {
            throw new Backend.Fail(20302, "订单已处理。");
        }
        return order;
    }

    private static JSONObject owned(Backend backend, Map<String, String> params, String table, String idKey)
            throws Backend.Fail {
        String uid = backend.user(params).getString("uid");
        JSONObject row = backend.find(table, idKey, Backend.require(params, idKey));
        if (row == null || !uid.equals(row.getString("uid"))) {
            throw new Backend.Fail(20401, "记录不存在。");
        }
        return row;
    }
}
