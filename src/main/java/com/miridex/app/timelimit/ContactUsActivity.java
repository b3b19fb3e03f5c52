/*
 * Loads the contact entries for one official account and shows them in a list, with a "no data"
 * label whenever the request fails or returns nothing. The account id comes from the "oaid" intent
 * extra. onCreate must bind the views and the adapter before initData sends the request, because
 * the response handler updates both the adapter and the label. The adapter and the handler share
 * dataList: the handler appends into it and then notifies the adapter.
 */
package com.miridex.app.timelimit;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.timelimit.adapter.ContactUsAdapter;
import com.miridex.app.timelimit.bean.ContactUsModel;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * ContactUsActivity : show contact list
 */
public class ContactUsActivity extends BaseActivity {

    protected ImageView ivTitlebarBack;
    protected TextView tvTitlebarTitle;
    protected ListView lvContactInfo;
    private TextView tvNoData;
    /**
     * Account id from the starting intent, sent as the "oaid" request parameter.
     */
    private String oaid;

    private ContactUsAdapter contactUsAdapter;
    /**
     * Backing list given to the adapter; the reply handler appends to this same instance, so it
     * must not be replaced.
     */
    private ArrayList<ContactUsModel.DataObject> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_contact_us);
        // Read before initData, which sends it in the request.
        oaid = getIntent().getExtras().getString("oaid");

        findViews();
        initViews();
        initData();
    }


    private void findViews () {

        ivTitlebarBack = (ImageView) this.findViewById(R.id.iv_titlebar_back);
        tvTitlebarTitle = (TextView) this.findViewById(R.id.tv_titlebar_title);
        lvContactInfo = (ListView) this.findViewById(R.id.lv_contact_info);
        tvNoData = (TextView)findViewById(R.id.tv_no_data);
    }

    private void initViews () {

        // Title Bar
        ivTitlebarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitlebarTitle.setText("联系人详情");


        contactUsAdapter = new ContactUsAdapter(this, R.layout.widget_contact_item_view, dataList);


        lvContactInfo.setAdapter(contactUsAdapter);
        // A zero divider height leaves no gap between rows.
        lvContactInfo.setDividerHeight(0);
    }

    private void initData () {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
        builder.encodedPath("/official_accounts/ofc_account_contact_list");

        Map<String,String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("oaid", oaid);

        HttpUtil.newGet(builder.build().toString(), params, contactListRequestHandler);
    }


    /**
     * Built at field initialization, so it already exists when onCreate calls initData.
     */
    private AsyncHttpResponseHandler contactListRequestHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            // Any failure shows the label; the list stays as it was.
            tvNoData.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            if (responseString == null || responseString.length() == 0){

                tvNoData.setVisibility(View.VISIBLE);
                return;
            }

            ContactUsModel result = null;
            try {
                result = JSONObject.parseObject(responseString, ContactUsModel.class);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // A parse error leaves result null and lands here with the other failure cases.
            if (result == null || result.errno != 0 || result.data == null) {
                tvNoData.setVisibility(View.VISIBLE);
                return;
            }

            // Appends rather than replaces, then refreshes the adapter so the rows appear.
            dataList.addAll(result.data);
            contactUsAdapter.notifyDataSetChanged();

            // A successful reply with an empty data array still shows the no-data label.
            if(dataList.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }
        }
    };
}
