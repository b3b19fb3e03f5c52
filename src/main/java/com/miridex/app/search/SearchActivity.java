/*
 * Runs a live keyword search and shows the results in a pull-to-refresh list. Every edit of the
 * search box starts a fresh request through loadBillBoards. Pulling up at the end of the list asks
 * for the next page. Each request gets a new BillBoardListRequestHandler that is stored in a
 * shared field, so only the reply to the newest request updates the list. The pag and reload
 * fields carry the paging state from the request to its reply. Touches outside the focused text
 * field hide the keyboard.
 */
package com.miridex.app.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.billboard.adapter.BillBoardAdapter;
import com.miridex.app.billboard.bean.BillBoardListObject;
import com.miridex.app.billboard.bean.BillBoardObject;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.KeyBoardUtils;
import com.miridex.app.util.URLDefine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Listens for refresh from both ends, but the list is set to PULL_FROM_END, so the pull-up
 * callback is the one the user can trigger.
 */
public class SearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private EditText etSearch;
    private ImageView ivSearchDelete;
    private TextView tvCancel;
    private PullToRefreshListView searchPullToRefreshListView;
    private BillBoardAdapter billBoardAdapter;
    /**
     * Page counter sent as "pag" on "next" requests; reset to 0 on reload and raised by one after
     * each parsed reply, e.g. a new search leaves it at 1, and a pull-up then sends pag=1 and
     * leaves it at 2.
     */
    private int pag;

    /**
     * Mode of the latest request, read by the reply handler to choose between replacing and
     * appending to the shown items.
     */
    private boolean reload;
    // 搜索的关键字
    private String keyWord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViews();
        initViews();
    }


    private void findViews () {

        etSearch = (EditText) findViewById(R.id.et_search);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        ivSearchDelete = (ImageView) findViewById(R.id.iv_search_delete);
        searchPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_list_view);
    }

    private void initViews () {

        // Hidden until a non-empty reply arrives or shown again by a later search.
        searchPullToRefreshListView.setVisibility(View.INVISIBLE);
        searchPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        billBoardAdapter = new BillBoardAdapter(this);
        searchPullToRefreshListView.getRefreshableView().setAdapter(billBoardAdapter);
        searchPullToRefreshListView.getRefreshableView().setOnItemClickListener(billBoardAdapter);
        searchPullToRefreshListView.setOnRefreshListener(this);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // 收起键盘
                KeyBoardUtils.hide(SearchActivity.this, etSearch);

                // Returning false leaves the default editor action to the system after the
                // keyboard is hidden.
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // 显示删除按钮
                    ivSearchDelete.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏
                    ivSearchDelete.setVisibility(View.GONE);
                }

                // Every change, deletion included, starts a new first-page search; empty text
                // instead hides the list inside loadBillBoards.
                loadBillBoards(true);
            }
        });

    }


    /**
     * 榜单列表请求handler
     */
    private AsyncHttpResponseHandler billBoardListRequestHandler;

    /** Each request gets its own; the reply to a request that a newer one replaced is dropped. */
    private class BillBoardListRequestHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Identity check against the newest handler drops a late failure from a request that a
            // newer search has replaced.
            if (this != billBoardListRequestHandler) {
                return;
            }
            Toast.makeText(SearchActivity.this, "获取榜单数据失败。", Toast.LENGTH_SHORT).show();

            billBoardAdapter.setLoadingDone(true);
            billBoardAdapter.notifyDataSetChanged();
            searchPullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            if (this != billBoardListRequestHandler) {
                return;
            }
            // An empty body still ends the loading state and the refresh spinner, so the list does
            // not stay stuck in loading.
            if (responseString == null || responseString.length() == 0){

                billBoardAdapter.setLoadingDone(true);
                billBoardAdapter.notifyDataSetChanged();
                searchPullToRefreshListView.onRefreshComplete();
                return;
            }

            searchPullToRefreshListView.setVisibility(View.VISIBLE);

            Log.d("debug","bill board:" + responseString);

            BillBoardListObject result = null;
            try {
                result = JSONObject.parseObject(responseString, BillBoardListObject.class);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // A parse error leaves result null and falls into this same early exit, as do a
            // nonzero errno and a missing content list.
            if (result == null || result.errno != 0 || result.data == null || result.data.content == null) {

                billBoardAdapter.setLoadingDone(true);
                billBoardAdapter.notifyDataSetChanged();
                searchPullToRefreshListView.onRefreshComplete();
                return;
            }

            pag++;
            List<BillBoardObject> billBoards = new ArrayList<BillBoardObject>();
            // A new list is built: for a "next" page it starts with the items already shown and
            // then appends the new page; for a reload only the new page is kept.
            if (!reload && billBoardAdapter.getBillBoards() != null) {
                billBoards.addAll(billBoardAdapter.getBillBoards());
            }
            billBoards.addAll(result.data.content);

            billBoardAdapter.setLoadingDone(true);
            billBoardAdapter.setBillBoards(billBoards);
            billBoardAdapter.notifyDataSetChanged();
            searchPullToRefreshListView.onRefreshComplete();

        }
    }

    /**
     * Builds the search request from the trimmed box text; reload=true starts at the first page,
     * false asks for page pag.
     */
    private void loadBillBoards(boolean reload) {

        // Blank or whitespace-only text sends no request; it stops any running refresh and hides
        // the list.
        if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {

            searchPullToRefreshListView.onRefreshComplete();
            searchPullToRefreshListView.setVisibility(View.INVISIBLE);

        } else {

            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.encodedAuthority(URLDefine.HUN_WATER_HOST_API);
            builder.encodedPath("/search/lists");
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", AccountManager.getInstance().getUserId());
            params.put("token", AccountManager.getInstance().getSession());
            String searchkey = etSearch.getText().toString().trim();
            // Caps the keyword at 50 characters, e.g. a 60-character query sends only its first
            // 50.
            if (searchkey.length() > 50) {
                searchkey = searchkey.substring(0, 50);
            }
            params.put("keyword", searchkey);
            // Asks for 20 items per page.
            params.put("rn", "20");
            if(reload) {
                if (billBoardAdapter.getBillBoards() != null) {
                    // Clears the list returned by the adapter right away, before the new reply
                    // arrives.
                    billBoardAdapter.getBillBoards().clear();
                }
                params.put("type", "new");
                pag = 0;
            } else {
                params.put("type", "next");
                params.put("pag", "" + pag);
            }

            // Stored only now, so the reply handler reads the mode of this request.
            this.reload = reload;

            // Replacing the field makes any reply still on its way for an older handler be
            // ignored.
            billBoardListRequestHandler = new BillBoardListRequestHandler();
            HttpUtil.newGet(builder.build().toString(), params, billBoardListRequestHandler);

        }


    }


    /**
     * 顶部下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadBillBoards(true);
    }

    /**
     * 底部上拉刷新
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadBillBoards(false);
    }


    /**
     * On a touch-down, hides the keyboard when the focused view is a text field and the touch
     * lands outside it, then dispatches normally. Other actions go to the window first and fall
     * back to onTouchEvent when nothing consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                KeyBoardUtils.hide(this,etSearch);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }

        }

        return ret;
    }


    /**
     * Returns true only when v is an EditText and the touch point is not strictly inside its
     * bounds; null or other views give false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean outside = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int ltScreenX = leftTop[0];
            int ltScreenY = leftTop[1];
            int rbScreenY = ltScreenY + v.getHeight();
            int rbScreenX = ltScreenX + v.getWidth();

            // The edges count as outside, e.g. for a field at (0,100) sized 300x50, a touch at
            // (150,120) gives false, while (150,200) or (0,120) gives true.
            if (event.getRawX() > ltScreenX && event.getRawX() < rbScreenX
                    && event.getRawY() > ltScreenY
                    && event.getRawY() < rbScreenY) {
                outside = false;
            }else{
                outside = true;
            }

        }
        return outside;
    }

}
