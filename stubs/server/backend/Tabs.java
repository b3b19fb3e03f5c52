/*
 * Part of the backend's stand-in (see Backend): the tabs' feeds: articles, flash sales, the
 * ranking board and its search, and the banners.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Tabs {

    static void register(Backend backend) {
        backend.route("/original/lists", params -> {
            String uid = Backend.require(params, "uid");
            JSONArray articles = new JSONArray();
            for (Object row : Backend.page(backend.rows("articles", article -> true, "ctime"), "ctime", params,
                    "first_ctime", "last_ctime")) {
                articles.add(Messages.article(backend, (JSONObject) row, uid, false));
            }
            return Backend.content(articles);
        });
        backend.route("/original/banner", params -> banners(backend, "original"));
        backend.route("/flashsale/banner", params -> banners(backend, "flashsale"));

        backend.route("/flashsale/lists", params -> {
            JSONArray sales = new JSONArray();
            for (Object row : Backend.page(backend.rows("flashsales", sale -> true, "fsid"), "fsid", params,
                    "first_fsid", "last_fsid")) {
                JSONObject sale = (JSONObject) row;
                JSONObject item = TimeLimit.account(backend, sale.getString("oaid"));
                JSONObject slot = sale.getJSONArray("slots").getJSONObject(0);
                item.put("fsid", sale.getString("fsid"));
                item.put("price", slot.getString("price"));
                item.put("promo_price", slot.getString("promo_price"));
                item.put("duration_time", sale.getString("duration_time"));
                sales.add(item);
            }
            return Backend.content(sales);
        });

        // The board by rank; "next" goes on after the last rank_id. data.mine holds the user's own accounts.
        backend.route("/rank/lists", params -> {
            String uid = backend.user(params).getString("uid");
            String last = params.get("last_rkid");
            JSONArray content = new JSONArray();
            JSONArray mine = new JSONArray();
            for (Object row : board(backend, "")) {
                JSONObject entry = (JSONObject) row;
                if (uid.equals(entry.getString("uid"))) {
                    mine.add(entry);
                }
                boolean after = !"next".equals(params.get("type")) || last == null || last.isEmpty()
                        || entry.getIntValue("rank_id") > Integer.parseInt(last);
                if (after && content.size() < Backend.PAGE_SIZE) {
                    content.add(entry);
                }
            }
            JSONObject data = Backend.content(content);
            data.put("mine", mine);
            return data;
        });

        // Accounts whose name, account or category holds the keyword, rn a page, page pag.
        backend.route("/search/lists", params -> {
            backend.user(params);
            JSONArray found = board(backend, Backend.require(params, "keyword"));
            int size = Integer.parseInt(params.getOrDefault("rn", "20"));
            int from = "next".equals(params.get("type")) ? Integer.parseInt(params.getOrDefault("pag", "0")) * size : 0;
            return Backend.content(new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
        });
    }

    private static JSONObject banners(Backend backend, String place) {
        return Backend.content(backend.rows("banners", banner -> place.equals(banner.getString("place")), "none"));
    }

    /** The accounts as board entries, by rank. */
    private static JSONArray board(Backend backend, String keyword) {
        JSONArray board = new JSONArray();
        for (Object row : backend.table("accounts")) {
            JSONObject account = (JSONObject) row;
            if (account.getString("nick_name").contains(keyword) || account.getString("ofc_account").contains(keyword)
                    || account.getString("category").contains(keyword)) {
                JSONObject entry = new JSONObject();
                for (String field : new String[] {"oaid", "uid", "nick_name", "ofc_account", "pic", "category", "worth", "trend"}) {
                    entry.put(field, account.get(field));
                }
                entry.put("rank", account.getString("ranking"));
                entry.put("rank_id", account.getString("ranking"));
                board.add(entry);
            }
        }
        board.sort((a, b) -> Integer.compare(((JSONObject) a).getIntValue("rank_id"), ((JSONObject) b).getIntValue("rank_id")));
        return board;
    }
}
