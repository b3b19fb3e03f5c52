/*
 * Shows one account's header and offers in one of two layouts, chosen by the intent's type extra,
 * and loads them over HTTPS with the signed-in user's uid and token. A shared detail handler
 * parses the answer into the model for that type, fills the header through showAccount and binds
 * the offer rows; the ranked layout also loads its article list in a second request. While the
 * activity is started it listens on EventBus, and a TimeLimitFs or RankPrice event opens
 * TimeLimitAtOnceActivity with the loaded account's fields plus that offer's location and price.
 */
package com.miridex.app.timelimit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.original.OriginalDetailActivity;
import com.miridex.app.original.bean.OriginalObject;
import com.miridex.app.timelimit.adapter.RankAdvAdapter;
import com.miridex.app.timelimit.adapter.RankOriginalArticleAdapter;
import com.miridex.app.timelimit.adapter.TimeLimitDetailAdapter;
import com.miridex.app.timelimit.bean.RankDetailModel;
import com.miridex.app.timelimit.bean.TimeLimitDetailModel;
import com.miridex.app.timelimit.bean.TimeLimitFs;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * An account's detail: type 1 a flash sale's slots (TimeLimitDetailModel), type 0 a ranked
 * account's prices and articles (RankDetailModel). A slot or price opens the rush order or inquiry.
 */
public class TimeLimitDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A value of 1 selects the flash-sale layout and endpoint; any other value, including the
     * default 0 when the extra is absent, selects the ranked one.
     */
    private int type;
    /**
     * Sent with every request and forwarded to the contact and rush-order screens.
     */
    private String oaid;
    /**
     * Sent only with the flash-sale detail request; it is also the fallback sale id when the
     * loaded content has none.
     */
    private String fsid;

    /**
     * Set by detailHandler for type 1 only; while it is null, TimeLimitFs events are ignored.
     */
    private TimeLimitDetailModel.Content flashSale;
    /**
     * Set by detailHandler for the ranked type only; while it is null, RankPrice events are
     * ignored.
     */
    private RankDetailModel.Content rank;

    private TimeLimitDetailAdapter timeLimitDetailAdapter;
    private RankAdvAdapter rankAdvAdapter;
    private RankOriginalArticleAdapter rankOriginalArticleAdapter;
    /**
     * The view in which showAccount, setText and the contact button look up the account fields:
     * the whole content view for type 1, and the list's inflated header otherwise.
     */
    private View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        oaid = getIntent().getStringExtra("oaid");
        fsid = getIntent().getStringExtra("fsid");

        if (type == 1) {
            setContentView(R.layout.activity_time_limit_detail);
            // The flash-sale layout holds the account fields directly, so its content root serves
            // as the header.
            header = findViewById(android.R.id.content);
            timeLimitDetailAdapter = new TimeLimitDetailAdapter(this);
            ((ListView) findViewById(R.id.time_limit_detail_fs_listview)).setAdapter(timeLimitDetailAdapter);
        } else {
            setContentView(R.layout.activity_rank_detail);
            ListView articles = (ListView) findViewById(R.id.rank_original_article_listview);
            // Inflated against the list for its layout params but not attached; it is added as a
            // header before setAdapter, an order that older Android versions require.
            header = getLayoutInflater().inflate(R.layout.rank_detail_header, articles, false);
            articles.addHeaderView(header);
            rankAdvAdapter = new RankAdvAdapter(this);
            rankOriginalArticleAdapter = new RankOriginalArticleAdapter(this);
            articles.setAdapter(rankOriginalArticleAdapter);
            articles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition counts the header, whose item is null, so the instanceof
                    // check makes a tap on the header do nothing.
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof OriginalObject) {
                        Intent intent = new Intent(TimeLimitDetailActivity.this, OriginalDetailActivity.class);
                        intent.putExtra("tid", ((OriginalObject) item).getTid());
                        startActivity(intent);
                    }
                }
            });
        }
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText(type == 1 ? "限时抢详情" : "公众号详情");
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        // Looked up in the header rather than the activity, so the same call works in both
        // layouts.
        header.findViewById(R.id.iv_detail_contact_us).setOnClickListener(this);

        load();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so offer events posted after onStop are not delivered
        // here and start no screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back:
                finish();
                break;
            case R.id.iv_detail_contact_us: {
                Intent intent = new Intent(this, ContactUsActivity.class);
                intent.putExtra("oaid", oaid);
                startActivity(intent);
            }
                break;
        }
    }

    /**
     * Builds a new map on each call, so the fsid that load adds for the flash-sale request does
     * not reach the articles request.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("oaid", oaid);
        return params;
    }

    private String url(String path) {
        return new Uri.Builder().scheme("https").encodedAuthority(URLDefine.HUN_WATER_HOST_API)
                .encodedPath(path).build().toString();
    }

    private void load() {
        // The dialog is hidden only by detailHandler; the articles request neither waits for it
        // nor affects it.
        showLoadingDialog();
        Map<String, String> params = params();
        if (type == 1) {
            params.put("fsid", fsid);
            HttpUtil.newGet(url("/flashsale/detail"), params, detailHandler);
        } else {
            HttpUtil.newGet(url("/rank/detail"), params, detailHandler);
            // Runs alongside the detail request; a failure, or a null list from the parser, leaves
            // the article list as it was.
            HttpUtil.newGet(url("/rank/articles"), params(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ArrayList<OriginalObject> articles = OriginalObject.getOriginalListByContent(responseString);
                    if (articles != null) {
                        rankOriginalArticleAdapter.setContent(articles);
                    }
                }
            });
        }
    }

    /**
     * Shared by both layouts and branches on the type field, so type has to stay as onCreate set
     * it.
     */
    private final TextHttpResponseHandler detailHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideLoadingDialog();
            showLoadingFailedDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                if (type == 1) {
                    TimeLimitDetailModel model = JSONObject.parseObject(responseString, TimeLimitDetailModel.class);
                    // Stays null when the response, its data or its content is missing, and the
                    // check at the end then reports a load failure.
                    flashSale = model == null || model.data == null ? null : model.data.content;
                    if (flashSale != null) {
                        showAccount(flashSale.pic, flashSale.nickName, flashSale.ofcAccount, flashSale.category,
                                flashSale.fanNum, flashSale.rNumPeekWeek, flashSale.ranking, flashSale.wxIdty,
                                flashSale.companyAbstract, flashSale.showDay, flashSale.showTimePushTime);
                        timeLimitDetailAdapter.setContent(flashSale.fsList);
                    }
                } else {
                    RankDetailModel model = JSONObject.parseObject(responseString, RankDetailModel.class);
                    rank = model == null || model.data == null ? null : model.data.content;
                    if (rank != null) {
                        showAccount(rank.pic, rank.nickName, rank.ofcAccount, rank.category, rank.fanNum,
                                rank.rNumPeekWeek, rank.ranking, rank.wxIdty, rank.companyAbstract, rank.showDay,
                                rank.showTimePushTime);
                        rankAdvAdapter.setContent(rank.fsList);
                        // Price rows are made by asking rankAdvAdapter for each view and adding
                        // them to the header's container; removeAllViews first keeps a repeated
                        // answer from doubling them.
                        ViewGroup prices = (ViewGroup) header.findViewById(R.id.rank_adv_listview);
                        prices.removeAllViews();
                        for (int i = 0; i < rankAdvAdapter.getCount(); i++) {
                            prices.addView(rankAdvAdapter.getView(i, null, prices));
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error leaves the model null, so the failure dialog below still shows.
                e.printStackTrace();
            }
            hideLoadingDialog();
            // Both fields are checked because only the one for this type is ever set.
            if (flashSale == null && rank == null) {
                showLoadingFailedDialog();
            }
        }
    };

    /**
     * Both models carry the same account fields, so one method fills the header for either type,
     * with each labelled field getting its label prefixed.
     */
    private void showAccount(String pic, String nickName, String ofcAccount, String category, String fanNum,
                             String readNum, String ranking, String wxIdty, String companyAbstract,
                             String showDay, String pushTime) {
        ImageLoaderUtil.updateImage((ImageView) header.findViewById(R.id.time_limit_detail_icon), pic,
                R.drawable.user_default);
        setText(R.id.time_limit_detail_nick_name, nickName);
        setText(R.id.time_limit_detail_ofc_account, "公众号：" + ofcAccount);
        setText(R.id.time_limit_detail_category, category);
        setText(R.id.time_limit_detail_fan_num, "粉丝数：" + fanNum);
        setText(R.id.time_limit_detail_read_num_per_week, "周阅读数：" + readNum);
        setText(R.id.time_limit_detail_rank, "排名：" + ranking);
        setText(R.id.time_limit_detail_wx_identify, "微信号：" + wxIdty);
        setText(R.id.time_limit_detail_company_abstract, companyAbstract);
        // Day and push time are joined by a space, and a null part is left out: day "Mon" with
        // time "20:00" gives "发布时间：Mon 20:00", and both null give "发布时间：".
        setText(R.id.time_limit_detail_publish_time, "发布时间：" + (showDay == null ? "" : showDay + " ")
                + (pushTime == null ? "" : pushTime));
    }

    private void setText(int id, String text) {
        ((TextView) header.findViewById(id)).setText(text);
    }

    /**
     * A flash-sale slot's event opens the rush order as type 1 and adds the slot's location, promo
     * price and price to the account fields.
     */
    public void onEventMainThread(TimeLimitFs fs) {
        if (flashSale == null) {
            return;
        }
        Intent intent = atOnceIntent(1, flashSale.nickName, flashSale.pic, flashSale.wxIdty, flashSale.category,
                flashSale.showTimePushTime, flashSale.showDay, flashSale.fsId);
        intent.putExtra("adv_location", fs.location);
        intent.putExtra("adv_promo_price", fs.promoPrice);
        intent.putExtra("adv_price", fs.price);
        startActivity(intent);
    }

    /**
     * A ranked price's event opens the rush order as type 0 with the price's location and price;
     * no promo price is sent.
     */
    public void onEventMainThread(RankDetailModel.RankPrice price) {
        if (rank == null) {
            return;
        }
        Intent intent = atOnceIntent(0, rank.nickName, rank.pic, rank.wxIdty, rank.category,
                rank.showTimePushTime, rank.showDay, rank.fsid);
        intent.putExtra("adv_location", price.location);
        intent.putExtra("adv_price", price.price);
        startActivity(intent);
    }

    /**
     * Packs the account fields that both order types share; the oaid always comes from this
     * activity's intent.
     */
    private Intent atOnceIntent(int atOnceType, String nickName, String pic, String wxIdty, String category,
                                String publishTime, String showDay, String flashSaleId) {
        Intent intent = new Intent(this, TimeLimitAtOnceActivity.class);
        intent.putExtra("type", atOnceType);
        intent.putExtra("nickname", nickName);
        intent.putExtra("pic", pic);
        intent.putExtra("wxIdty", wxIdty);
        intent.putExtra("category", category);
        intent.putExtra("publish_time", publishTime);
        intent.putExtra("show_day", showDay);
        intent.putExtra("oaid", oaid);
        // The loaded id wins; a null one falls back to the fsid this activity was started with,
        // which may itself be null for the ranked type.
        intent.putExtra("fsid", flashSaleId != null ? flashSaleId : fsid);
        return intent;
    }
}
