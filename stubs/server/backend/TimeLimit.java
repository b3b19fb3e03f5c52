/*
 * Part of the backend's stand-in (see Backend): official accounts and their flash sales, the
 * advertiser's ads, rush orders and inquiries, contacts.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class TimeLimit {

    private static final String[] ACCOUNT_FIELDS = {"oaid", "uid", "nick_name", "wx_idty", "ofc_account", "pic",
            "fan_num", "rnum_perweek", "ranking", "category", "abstract", "push_time"};

    static void register(Backend backend) {
        backend.route("/flashsale/detail", params -> {
            backend.user(params);
            JSONObject sale = backend.find("flashsales", "fsid", Backend.require(params, "fsid"));
            if (sale == null) {
                throw new Backend.Fail(20501, "抢购不存在。");
            }
            JSONObject content = account(backend, sale.getString("oaid"));
            content.put("fsid", sale.getString("fsid"));
            content.put("show_day", sale.getString("show_day"));
            content.put("push_time", sale.getString("push_time"));
            content.put("fs_list", sale.getJSONArray("slots"));
            return Backend.content(content);
        });

        backend.route("/rank/detail", params -> {
            backend.user(params);
            String oaid = Backend.require(params, "oaid");
            JSONObject content = account(backend, oaid);
            content.put("price_list", backend.find("accounts", "oaid", oaid).getJSONArray("prices"));
            JSONArray sales = backend.rows("flashsales", sale -> oaid.equals(sale.getString("oaid")), "fsid");
            content.put("fsid", sales.isEmpty() ? null : sales.getJSONObject(0).getString("fsid"));
            content.put("show_day", sales.isEmpty() ? null : sales.getJSONObject(0).getString("show_day"));
            return Backend.content(content);
        });

        backend.route("/rank/articles", params -> {
            String uid = backend.user(params).getString("uid");
            String oaid = Backend.require(params, "oaid");
            JSONArray articles = new JSONArray();
            for (Object row : backend.rows("articles", article -> oaid.equals(article.getString("oaid")), "tid")) {
                articles.add(Messages.article(backend, (JSONObject) row, uid, false));
            }
            return Backend.content(articles);
        });

        backend.route("/advert/lists", params -> {
            String uid = Backend.require(params, "uid");
            JSONArray ads = backend.rows("adverts", ad -> uid.equals(ad.getString("uid")), "art_id");
            return Backend.content(Backend.page(ads, "art_id", params, "first_artid", "last_artid"));
        });

        // A rush order (with flash_sale_id) or an inquiry, from an advertiser's ad to an account.
        backend.route("/consultList/addajax", params -> {
            JSONObject user = backend.find("users", "token", Backend.require(params, "token"));
            if (user == null) {
                throw new Backend.Fail(10003, "token校验失败，请重新登陆。");
            }
            if (user.getIntValue("type") != 1) {
                throw new Backend.Fail(20601, "仅广告主可以下单。");
            }
            JSONObject account = backend.find("accounts", "oaid", Backend.require(params, "oaid"));
            JSONObject ad = backend.find("adverts", "aid", Backend.require(params, "consult_id"));
            if (account == null || ad == null || !user.getString("uid").equals(ad.getString("uid"))) {
                throw new Backend.Fail(10002, "参数校验失败。");
            }
            String fsid = params.get("flash_sale_id");
            boolean rush = fsid != null && !fsid.isEmpty();
            JSONObject sale = rush ? backend.find("flashsales", "fsid", fsid) : null;
            if (rush && sale == null) {
                throw new Backend.Fail(20501, "抢购不存在。");
            }
            String location = params.getOrDefault("ad_location", "");
            JSONObject price = slot(rush ? sale.getJSONArray("slots") : account.getJSONArray("prices"), location);
            for (Object row : backend.table("orders")) {
                JSONObject order = (JSONObject) row;
                if (ad.getString("aid").equals(order.getString("aid")) && account.getString("oaid").equals(order.getString("oaid"))
                        && Missions.PENDING.equals(order.getString("status"))) {
                    throw new Backend.Fail(20602, "已提交过，请等待媒体主确认。");
                }
            }
            JSONObject order = new JSONObject();
            long clid = 1;
            for (Object row : backend.table("orders")) {
                clid = Math.max(clid, ((JSONObject) row).getLongValue("clid") + 1);
            }
            order.put("clid", String.valueOf(clid));
            order.put("aid", ad.getString("aid"));
            order.put("art_id", ad.getString("art_id"));
            order.put("art_title", ad.getString("title"));
            order.put("art_url", ad.getString("url"));
            order.put("art_content", "<h3>" + ad.getString("title") + "</h3>");
            order.put("oaid", account.getString("oaid"));
            order.put("fsid", rush ? fsid : null);
            order.put("media_uid", account.getString("uid"));
            order.put("adv_uid", user.getString("uid"));
            order.put("attach", rush ? "flash" : "");
            order.put("status", Missions.PENDING);
            order.put("pay_status", "未支付");
            order.put("ofc_account", account.getString("ofc_account"));
            order.put("oa_nick_name", account.getString("nick_name"));
            order.put("pic", account.getString("pic"));
            order.put("location", price == null ? location : price.getString("location"));
            order.put("original_price", price == null ? 0 : price.getDoubleValue("price"));
            order.put("ad_price", price == null ? 0 : price.getDoubleValue(rush ? "promo_price" : "price"));
            order.put("show_day", rush ? sale.getString("show_day") : "");
            order.put("show_hours", params.containsKey("show_hours") ? params.get("show_hours")
                    : rush ? sale.getString("push_time") : account.getString("push_time"));
            order.put("ctime", System.currentTimeMillis() / 1000);
            backend.table("orders").add(order);
            return null;
        });

        backend.route("/official_accounts/ofc_account_contact_list", params -> {
            backend.user(params);
            JSONObject account = backend.find("accounts", "oaid", Backend.require(params, "oaid"));
            return account == null ? new JSONArray() : account.getJSONArray("contacts");
        });
    }

    /** The account's public fields. */
    static JSONObject account(Backend backend, String oaid) throws Backend.Fail {
        JSONObject account = backend.find("accounts", "oaid", oaid);
        if (account == null) {
            throw new Backend.Fail(20502, "公众号不存在。");
        }
        JSONObject content = new JSONObject();
        for (String field : ACCOUNT_FIELDS) {
            content.put(field, account.get(field));
        }
        return content;
    }

    /** The price row of the location, else the first. */
    private static JSONObject slot(JSONArray prices, String location) {
        if (prices == null || prices.isEmpty()) {
            return null;
        }
        for (Object row : prices) {
            if (location.equals(((JSONObject) row).getString("location"))) {
                return (JSONObject) row;
            }
        }
        return prices.getJSONObject(0);
    }
}
