/*
 * Shows an account's details passed in through the launch Intent as a list header, loads the
 * user's adverts below it from a paged server list, and submits the chosen advert either as a
 * flash-sale grab (type 1) or as a consult request (any other type). onCreate reads the extras,
 * builds the views, fills the header, and then requests the first page. Pull-down reloads the
 * list, and pull-up fetches the page after the last loaded item's artId. Tapping a row stores it
 * in mChooseContent, and the confirm button opens a dialog whose own confirm posts to the account
 * host. In consult mode the user may also pick a push time; it is kept in mShowHours and sent with
 * the consult request.
 */
package com.miridex.app.timelimit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.timelimit.adapter.TimeLimitAtonceAdapter;
import com.miridex.app.timelimit.bean.TimeLimitAtonceModel;
import com.miridex.app.timelimit.bean.TimeLimitAtonceModel.Content;
import com.miridex.app.timelimit.widget.CaterBookingReserveTimeDialog;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class TimeLimitAtOnceActivity extends BaseActivity {

    /**
     * Refresh types given to MyHttpResponseHandler. They decide how a fetched page merges into
     * mContentList: TYPE_NEW replaces the list, TYPE_APPEND inserts at the front, and any other
     * value, such as TYPE_NEXT, adds at the end.
     */
    public static final String TYPE_NEW = "new";
    public static final String TYPE_APPEND = "append";
    public static final String TYPE_NEXT = "next";

    // 广告ID
    private String oaid;
    // 限时抢购ID
    private String fsid;
    // type 1:表示【限时-立即抢】
    // 其他:表示【询购】
    private int type = 1;
    // 头像
    private String mPic;
    private ImageView mPicImageView;

    private String mNickName;
    private TextView mNickNameTextView;

    private String mWxIdty;
    private TextView mWxIdtyTextView;

    private String mCategory;
    private TextView mCategoryTextView;

    private String mAdvLocation;
    private TextView mAdvLocationTextView;

    private String mAdvPromoPrice;
    private TextView mAdvPromoPriceTextView;

    private String mAdvPrice;
    private TextView mAdvPriceTextView;

    // 发布时间
    private String mPublishTime;
    /**
     * Day label from the show_day extra. updateUI and dateTimeSelected put it in front of the
     * displayed time.
     */
    private String mShowDay;
    private TextView mPublishTimeTextView;
    private RelativeLayout mPublishTimeRelativeLayout;

    // 折扣
    private TextView mDiscountTextView;

    // 可滑动选择的列表
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;

    // 确认抢
    private Button mSureButton;

    // 头部布局
    private View mHeaderView;

    // 单选适配器
    private TimeLimitAtonceAdapter mTimeLimitAtonceAdapter;

    // 广告Content的列表数据
    private ArrayList<Content> mContentList = new ArrayList<Content>();

    /**
     * Advert picked by tapping a row. It is null until the user taps one, and the confirm button
     * refuses to open the dialog while it is null.
     */
    private Content mChooseContent;

    /**
     * Latest confirm dialog. It is kept in a field so getRushResponseHandler can dismiss it once
     * the server answers errno 0.
     */
    private Dialog mDialog;

    /**
     * Replaced with a fresh instance on every list request, so each response is merged using the
     * refresh type of the request that produced it.
     */
    private MyHttpResponseHandler httpHandler = new MyHttpResponseHandler();

    /**
     * Push time as "H:MM", set by dateTimeSelected. It stays empty until a time is picked, and
     * toConsult sends it only when it is non-empty.
     */
    private String mShowHours = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_limit_atonce);
        // 从Intent中获取数据
        Intent intent = getIntent();
        // Each extra is read only when its key is present, so a missing key keeps the field's
        // default. For example, type stays 1 (flash-sale mode) when "type" is absent.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("type")) {
                    type = bundle.getInt("type");
                }
                if (bundle.containsKey("nickname")) {
                    mNickName = bundle.getString("nickname");
                }
                if (bundle.containsKey("pic")) {
                    mPic = bundle.getString("pic");
                }
                if (bundle.containsKey("wxIdty")) {
                    mWxIdty = bundle.getString("wxIdty");
                }
                if (bundle.containsKey("category")) {
                    mCategory = bundle.getString("category");
                }
                if (bundle.containsKey("adv_location")) {
                    mAdvLocation = bundle.getString("adv_location");
                }
                if (bundle.containsKey("adv_promo_price")) {
                    mAdvPromoPrice = bundle.getString("adv_promo_price");
                }
                if (bundle.containsKey("adv_price")) {
                    mAdvPrice = bundle.getString("adv_price");
                }
                if (bundle.containsKey("publish_time")) {
                    mPublishTime = bundle.getString("publish_time");
                }
                if (bundle.containsKey("oaid")) {
                    oaid = bundle.getString("oaid");
                }
                if (bundle.containsKey("fsid")) {
                    fsid = bundle.getString("fsid");
                }
                if(bundle.containsKey("show_day")){
                    mShowDay=bundle.getString("show_day");
                }
            }
        }
        // The order is needed. initTitleBarUI reads type, so the extras must be parsed first.
        // initUI looks up the header views that updateUI writes into. The first request goes last,
        // so the adapter already exists when the response arrives.
        initUI();
        updateUI();
        sendNewRequest("");
    }

    /**
     * Copies the extras into the header views. Empty values leave whatever text the layout already
     * holds, except the WeChat label, which is always set.
     */
    private void updateUI() {
        if (mPicImageView != null) {
            ImageLoaderUtil.updateImage(mPicImageView, mPic);
        }
        // Flash-sale mode shows both prices and the discount view, with the original price struck
        // through beside the promo price.
        if (type == 1) {
            mAdvPriceTextView.setVisibility(View.VISIBLE);
            mAdvPromoPriceTextView.setVisibility(View.VISIBLE);
            mDiscountTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mAdvPromoPrice)) {
                // 填充优惠价格
                mAdvPromoPriceTextView.setText("￥" + mAdvPromoPrice);
            }
            if (!TextUtils.isEmpty(mAdvPrice)) {
                // 填充原价
                mAdvPriceTextView.setText("￥" + mAdvPrice);
                // 设置价格有中划线
                mAdvPriceTextView.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // 询购隐藏原价
            mAdvPriceTextView.setVisibility(View.GONE);
            // Consult mode shows adv_price in the promo-price view and hides the original price
            // and the discount, so only one price is visible.
            mAdvPromoPriceTextView.setVisibility(View.VISIBLE);
            mDiscountTextView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mAdvPrice)) {
                mAdvPromoPriceTextView.setText("￥" + mAdvPrice);
            }
        }
        if (!TextUtils.isEmpty(mNickName)) {
            mNickNameTextView.setText(mNickName);
        }
        if (!TextUtils.isEmpty(mWxIdty)) {
            mWxIdtyTextView.setText("微信号:" + mWxIdty);
        } else {
            mWxIdtyTextView.setText("微信号:");
        }
        if (!TextUtils.isEmpty(mCategory)) {
            mCategoryTextView.setText(mCategory);
        }
        if (!TextUtils.isEmpty(mAdvLocation)) {
            mAdvLocationTextView.setText(mAdvLocation);
        }
        // Builds the displayed time. With both show_day and publish_time present the result is
        // mShowDay, a space, then mPublishTime. With only one present, that value is used alone.
        // With neither, mCurTimeShowTime stays null and the view keeps its layout text.
        if(!TextUtils.isEmpty(mShowDay)){
            mCurTimeShowTime=mShowDay;
            if(!TextUtils.isEmpty(mPublishTime)){
                mCurTimeShowTime=mCurTimeShowTime+" "+mPublishTime;
            }
        }else if (!TextUtils.isEmpty(mPublishTime)) {
            mCurTimeShowTime=mPublishTime;
        }
        if(!TextUtils.isEmpty(mCurTimeShowTime)){
            mPublishTimeTextView.setText(mCurTimeShowTime);
        }

    }

    /**
     * The header must be inflated first: initListView adds it to the list, and initOtherUI looks
     * up views inside it.
     */
    private void initUI() {
        mHeaderView = getLayoutInflater().inflate(
                R.layout.time_limit_atonce_header, null);
        initTitleBarUI();
        initListView();
        initOtherUI();
    }

    private void initOtherUI() {
        // 确认抢
        mSureButton = (Button) findViewById(R.id.time_limit_atonce_sure);
        // Confirm button. It shows a hint when no adverts are loaded or none is chosen; otherwise
        // it opens a summary dialog.
        mSureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContentList is created with the field and only cleared or added to here, so an
                // empty list means nothing has loaded yet.
                if (mContentList != null && mContentList.size() < 1) {
                    Toast.makeText(TimeLimitAtOnceActivity.this,
                            "【请至派吧PC端添加广告】", Toast.LENGTH_SHORT).show();
                } else if (mChooseContent == null) {
                    Toast.makeText(TimeLimitAtOnceActivity.this, "请选择待投放广告",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 显示确认对话框
                    mDialog = new Dialog(TimeLimitAtOnceActivity.this,
                            R.style.Theme_Transparent);

                    // The dialog shows the header fields, the chosen advert's title and the
                    // current time text, which may already reflect a time picked in consult mode.
                    View view = LayoutInflater.from(
                            TimeLimitAtOnceActivity.this).inflate(
                            R.layout.time_limit_atonce_dialog, null);
                    TextView nickName = (TextView) view
                            .findViewById(R.id.time_limit_dialog_nickname);
                    TextView titleName = (TextView) view
                            .findViewById(R.id.time_limit_dialog_title);
                    TextView category = (TextView) view
                            .findViewById(R.id.time_limit_dialog_category);
                    TextView location = (TextView) view
                            .findViewById(R.id.time_limit_dialog_location);
                    TextView publishTime = (TextView) view
                            .findViewById(R.id.time_limit_dialog_publish_time);
                    TextView price = (TextView) view
                            .findViewById(R.id.time_limit_dialog_price);
                    Button cancel = (Button) view
                            .findViewById(R.id.time_limit_dialog_cancel);
                    Button sure = (Button) view
                            .findViewById(R.id.time_limit_dialog_sure);

                    if (!TextUtils.isEmpty(mNickName)) {
                        nickName.setText(mNickName);
                    }
                    if (!TextUtils.isEmpty(mChooseContent.title)) {
                        titleName.setText(mChooseContent.title);
                    }
                    if (!TextUtils.isEmpty(mCategory)) {
                        category.setText(mCategory);
                    }
                    if (!TextUtils.isEmpty(mAdvLocation)) {
                        location.setText(mAdvLocation);
                    }
                    if (!TextUtils.isEmpty(mCurTimeShowTime)) {
                        publishTime.setText(mCurTimeShowTime);
                    }
                    // The price shown matches the header: the promo price in flash-sale mode, the
                    // plain price otherwise.
                    if (type == 1) {
                        if (!TextUtils.isEmpty(mAdvPromoPrice)) {
                            price.setText(mAdvPromoPrice);
                        }
                    } else {
                        if (!TextUtils.isEmpty(mAdvPrice)) {
                            price.setText(mAdvPrice);
                        }
                    }
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    // Submitting does not close the dialog itself; getRushResponseHandler
                    // dismisses it only when errno is 0, so on failure the user can retry.
                    sure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 限时，立即抢
                            if (type == 1) {
                                // media_uid is always sent as "1". The chosen advert's aid goes
                                // out as consult_id.
                                toRush(oaid, "1", mChooseContent.aid, fsid,
                                        mAdvLocation);
                            } else {
                                // 询购
                                toConsult(oaid, "1", mChooseContent.aid);
                            }
                        }
                    });
                    mDialog.setContentView(view);
                    mDialog.show();
                    // The window size is set after show(); the width is fixed at 300 dp, converted
                    // to pixels by dip2px, and the height wraps the content.
                    mDialog.getWindow().setLayout(
                            dip2px(TimeLimitAtOnceActivity.this, 300),
                            LayoutParams.WRAP_CONTENT);
                }
            }
        });
        if (mHeaderView != null) {

            mPicImageView = (ImageView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_icon);
            mNickNameTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_nickname);
            mWxIdtyTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_wxIdty);

            mCategoryTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_categary);
            mAdvLocationTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_location);
            mAdvPromoPriceTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_promo_price);
            mAdvPriceTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_price);
            mPublishTimeTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_publish_time);
            mDiscountTextView = (TextView) mHeaderView
                    .findViewById(R.id.time_limit_atonce_discount);

            mPublishTimeRelativeLayout=(RelativeLayout)mHeaderView.findViewById(R.id.time_limit_atonce_publish_time_relativelayout);
            // Flash-sale mode uses the sale's own time, so the time picker opens only in consult
            // mode.
            mPublishTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 立即抢按限时抢的时间投放，只有询购可选推送时间
                    if (type != 1) {
                        showCaterBookingSelectTimeDialog();
                    }
                }
            });
        }

    }

    private void initListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.time_limit_atonce_listview);
        mPullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Stamps the pull header with the current date and time as its
                        // last-updated label.
                        String label = DateUtils.formatDateTime(
                                TimeLimitAtOnceActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Reloads from scratch. The empty artId means first_artid is left out of
                        // the request.
                        sendNewRequest("");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                TimeLimitAtOnceActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // The artId of the last loaded item is the paging cursor for the next
                        // page. For example, with 20 items loaded, item 19's artId is sent as
                        // last_artid.
                        if (mContentList != null && mContentList.size() > 0) {
                            String artId = mContentList
                                    .get(mContentList.size() - 1).artId;
                            sendNextRequest(artId);
                        } else {
                            // With nothing loaded there is no cursor to page from, so the refresh
                            // indicator is stopped at once instead of waiting for a response.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }
                });

        mListView = mPullRefreshListView.getRefreshableView();
        // 可以下拉和上拉
        mPullRefreshListView.setMode(Mode.BOTH);
        mTimeLimitAtonceAdapter = new TimeLimitAtonceAdapter(this);
        mListView.setAdapter(mTimeLimitAtonceAdapter);
        // The header becomes part of the list, so list positions are offset from adapter indexes.
        mListView.addHeaderView(mHeaderView);
        // 为listview添加监听，当选择其中一项的时候，改变变量值
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Positions 0 and 1 are treated as rows ahead of the adapter's items and
                        // are ignored. Position 2 maps to mContentList index 0, so tapping
                        // position 5 selects index 3.
                        if (position == 0 || position == 1) {
                            return;
                        }
                        // Marks the row in the adapter for the single-choice display, then stores
                        // the same item as the advert to submit.
                        mTimeLimitAtonceAdapter.setSelect(position - 2);
                        // 如果position正确，并不为空的话，则获取该广告的信息
                        if (mContentList != null
                                && mContentList.get(position - 2) != null) {
                            mChooseContent = mContentList.get(position - 2);
                        }
                    }
                });
    }

    /**
     * Handles list responses and merges each page into mContentList according to refreshType. Both
     * outcomes end the pull-to-refresh animation.
     */
    public class MyHttpResponseHandler extends TextHttpResponseHandler {

        /**
         * Set by the sender before the request is issued; it defaults to TYPE_NEW.
         */
        private String refreshType = TYPE_NEW;

        public void setRefreshType(String value) {
            refreshType = value;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // Network or HTTP failure leaves the current list as it is and only stops the refresh
            // indicator.
            Toast.makeText(TimeLimitAtOnceActivity.this, "获取数据失败。",
                    Toast.LENGTH_SHORT).show();
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            if (TextUtils.isEmpty(responseString)) {
                Toast.makeText(TimeLimitAtOnceActivity.this,
                        "获取数据失败", Toast.LENGTH_SHORT).show();
            } else {
                TimeLimitAtonceModel timeLimitAtonceModel = null;
                // Parses the body with fastjson into TimeLimitAtonceModel. A parse error is
                // swallowed, which leaves the model null so the "no adverts" hint below is shown.
                try {
                    timeLimitAtonceModel = com.alibaba.fastjson.JSONObject
                            .parseObject(responseString,
                                    TimeLimitAtonceModel.class);
                } catch (JSONException e) {
                }
                if (timeLimitAtonceModel != null
                        && timeLimitAtonceModel.data != null
                        && timeLimitAtonceModel.data.contentList != null) {
                    // parse the json data
                    ArrayList<Content> newContents = timeLimitAtonceModel.data.contentList;
                    if (newContents.size() > 0) {
                        // New load: the old items are dropped and the page becomes the whole list.
                        if (refreshType.equals(TYPE_NEW)) {
                            mContentList.clear();
                            mContentList.addAll(0, newContents);
                            mTimeLimitAtonceAdapter.setContent(mContentList);
                        } else if (refreshType.equals(TYPE_APPEND)) {
                            // Inserts the page at the front, ahead of the existing items.
                            mContentList.addAll(0, newContents);
                            mTimeLimitAtonceAdapter.setContent(mContentList);
                        } else {
                            // Next page: the items are added after the existing ones. With 20
                            // loaded and 10 fetched, the new items take indexes 20 to 29.
                            int size = mContentList.size();
                            mContentList.addAll(size, newContents);
                            mTimeLimitAtonceAdapter.setContent(mContentList);
                        }
                    } else {
                        // An empty page is normal at the end of paging, so the hint is shown only
                        // when nothing has been loaded at all.
                        if (mContentList.size() == 0) {
                            Toast.makeText(TimeLimitAtOnceActivity.this,
                                    "暂无广告,请至派吧PC端添加广告",Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(TimeLimitAtOnceActivity.this,
                            "暂无广告,请至派吧PC端添加广告",Toast.LENGTH_SHORT).show();
                }

            }

            // Runs after every success path, including the empty and unparsable ones, so the pull
            // indicator never stays spinning.
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * Requests the first page of the advert list for the current user. A non-empty artId would be
     * sent as first_artid; the callers shown always pass an empty string.
     */
    private void sendNewRequest(String artId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        uriBuilder.encodedPath("/advert/lists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "new");
        if (!TextUtils.isEmpty(artId)) {
            params.put("first_artid", artId);
        }
        // The user id comes from the account singleton's current user data, so a logged-in user is
        // expected here.
        params.put("uid", AccountManager.getInstance().getUserData().uid);

        // A fresh handler per request keeps an earlier request's response from using the refresh
        // type of a later one.
        httpHandler = new MyHttpResponseHandler();
        httpHandler.setRefreshType(TYPE_NEW);
        HttpUtil.newGet(uriBuilder.build().toString(), params, httpHandler);
    }

    /**
     * Requests the page after artId with type "next"; the response is appended to the end of
     * mContentList.
     */
    private void sendNextRequest(String artId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        uriBuilder.encodedPath("/advert/lists");

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "next");
        params.put("last_artid", artId);
        params.put("uid", AccountManager.getInstance().getUserData().uid);

        httpHandler = new MyHttpResponseHandler();
        httpHandler.setRefreshType(TYPE_NEXT);
        HttpUtil.newGet(uriBuilder.build().toString(), params, httpHandler);
    }

    // 标题栏：【限时-立即抢】或【询购】
    private void initTitleBarUI() {
        // The title follows the mode read from the extras: type 1 is flash-sale, anything else is
        // consult.
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        if (type == 1) {
            title.setText("限时-立即抢");
        } else {
            title.setText("询购");
        }

        ImageView back = (ImageView) findViewById(R.id.iv_titlebar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts a flash-sale grab to the account host. It sends the advert id, the sale id, the ad
     * location, json display, app origin and the user's token. The result is reported by
     * getRushResponseHandler.
     */
    private void toRush(String oaid, String media_uid, String consult_id,
                        String flash_sale_id, String adLocation) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        uriBuilder.encodedPath("/consultList/addajax");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("oaid", oaid);
        param.put("media_uid", media_uid);
        param.put("consult_id", consult_id);
        param.put("flash_sale_id", flash_sale_id);
        // 广告位置
        param.put("ad_location", adLocation);
        param.put("from", "app");
        param.put("display", "json");
        // The token is read at submit time from the account singleton.
        param.put("token", AccountManager.getInstance().getUserData().token);
        HttpUtil.newUrlEncodedPost(uriBuilder.build().toString(), param,
                getRushResponseHandler);
    }

    // 询购
    private void toConsult(String oaid, String media_uid, String consult_id) {
        // Posts to the same endpoint as toRush, but with no sale id or location. Instead it sends
        // the chosen push time, if any.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.encodedAuthority(URLDefine.HUN_WATER_HOST_ACCOUNT);
        uriBuilder.encodedPath("/consultList/addajax");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("oaid", oaid);
        param.put("media_uid", media_uid);
        param.put("consult_id", consult_id);
        param.put("from", "app");
        param.put("display", "json");
        param.put("token", AccountManager.getInstance().getUserData().token);
        // show_hours is sent only after the user picks a time; otherwise the server receives no
        // push time.
        if(!TextUtils.isEmpty(mShowHours)){
            param.put("show_hours",mShowHours);
        }
        HttpUtil.newUrlEncodedPost(uriBuilder.build().toString(), param,
                getRushResponseHandler);
    }

    /**
     * Reports the submit result shared by both modes. Only a JSON body with errno 0 counts as
     * success and closes the dialog.
     */
    private AsyncHttpResponseHandler getRushResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            Toast.makeText(TimeLimitAtOnceActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject object = new JSONObject(responseString);
                // A body without errno falls through silently, with no toast and the dialog left
                // open.
                if (object.has("errno")) {
                    int errno = object.getInt("errno");
                    // Success shows the same toast in both modes and then closes the confirm
                    // dialog.
                    if (errno == 0) {
                        // 提交成功
                        if (type == 1) {
                            Toast.makeText(TimeLimitAtOnceActivity.this,
                                    "提交成功", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(TimeLimitAtOnceActivity.this,
                                    "提交成功", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        mDialog.dismiss();
                    } else {
                        // 提交失败
                        String msg = object.optString("errmsg", "");

                        // On failure the server's errmsg is shown when present; otherwise a
                        // generic failure text is used. Both modes behave the same.
                        if (type == 1) {
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(TimeLimitAtOnceActivity.this,
                                        msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TimeLimitAtOnceActivity.this,
                                        "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(TimeLimitAtOnceActivity.this,
                                        msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TimeLimitAtOnceActivity.this,
                                        "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or any other error while handling the body is reported as a
                // failed submit.
                Toast.makeText(TimeLimitAtOnceActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Converts dp to pixels using the display density, rounding to the nearest pixel. For example,
     * 300 dp at density 2.0 gives 600.5, truncated to 600; at density 1.5 it gives 450.5,
     * truncated to 450.
     */
    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 设置时间

    private void showCaterBookingSelectTimeDialog() {
        // A new dialog is built on each open, so it always starts from mPublishTime rather than
        // from the last picked time.
        initDateTimeView();
        mCaterBookingReserveTimeDialog.show();
    }

    private CaterBookingReserveTimeDialog mCaterBookingReserveTimeDialog;
    private String mCurTimeShowTime;

    private void initDateTimeView() {
        // The dialog is seeded with the publish time from the extras and reports back through the
        // two listeners below.
        mCaterBookingReserveTimeDialog = new CaterBookingReserveTimeDialog(
                mPublishTime, this,
                mOnSelectNowListener, mOnSelectDateTimeListener,
                R.style.caterbookingTimeDialog, true, true, true);
    }

    /**
     * Choosing "now" leaves mShowHours and the displayed time unchanged.
     */
    CaterBookingReserveTimeDialog.OnSelectNowListener mOnSelectNowListener = new CaterBookingReserveTimeDialog.OnSelectNowListener() {

        @Override
        public void selectNow(String date, String hour, String min) {
        }
    };
    /**
     * Stores the picked time for the consult request and shows it in the header. The day shown
     * always comes from mShowDay, not from the day argument.
     */
    CaterBookingReserveTimeDialog.OnSelectDateTimeListener mOnSelectDateTimeListener = new CaterBookingReserveTimeDialog.OnSelectDateTimeListener() {

        @Override
        public void dateTimeSelected(int day, int hour, int min) {
            // The toast prints hour and minute unpadded, for example "9点5分".
            String tip;
            if (!TextUtils.isEmpty(mShowDay)) {
                tip = "您已经修改时间为" + mShowDay + " " + hour + "点" + min + "分";
            } else {
                tip = "您已经修改时间为" + hour + "点" + min + "分";
            }
            Toast.makeText(TimeLimitAtOnceActivity.this, tip, Toast.LENGTH_SHORT)
                    .show();
            String minStr;
            // Minutes are zero-padded to two digits and hours are not: hour 9, min 5 gives minStr
            // "05" and mShowHours "9:05".
            if(min<10){
                minStr="0"+min;
            }else{
                minStr=min+"";
            }
            mShowHours=hour+":"+minStr;
            // This rebuilds the same text updateUI composed, with the picked time in place of
            // publish_time, so the confirm dialog shows it too.
            if (!TextUtils.isEmpty(mShowDay)) {
                mCurTimeShowTime = mShowDay+" "+hour + ":" + minStr;
            } else {
                mCurTimeShowTime = hour + ":" + minStr;
            }
            // Only the header view is updated here; an already open confirm dialog keeps its old
            // text.
            mPublishTimeTextView.setText(mCurTimeShowTime);
        }

    };

}
