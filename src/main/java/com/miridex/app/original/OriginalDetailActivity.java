/*
 * Loads one article by tid, together with its comments, through two GET requests sent at the same
 * time; both carry uid, token and tid. The article handler fills the list's header view: title
 * bar, author, time, HTML body, praise names, the admirer avatar grid and the comment count. The
 * comments handler refills the adapter below that header. Only the article request drives the
 * loading dialog, so a failed comments request shows nothing.
 */
package com.miridex.app.original;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.base.BaseActivity;
import com.miridex.app.original.bean.OriginalCommentObject;
import com.miridex.app.original.bean.OriginalObject;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.HttpUtil;
import com.miridex.app.util.ImageLoaderUtil;
import com.miridex.app.util.URLDefine;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An article (extra "tid"): title, author, time, the article itself, praise, admirers and comments.
 */
public class OriginalDetailActivity extends BaseActivity {

    /**
     * Read once in onCreate and sent with both requests.
     */
    private String tid;
    /**
     * Header row of the list. setText looks up ids inside it, so the article fields must live in
     * the header layout and not in the activity layout.
     */
    private View header;
    private ArrayAdapter<OriginalCommentObject> commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tid = getIntent().getStringExtra("tid");
        setContentView(R.layout.fragment_original_detail);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.original_detail_listview);
        header = getLayoutInflater().inflate(R.layout.original_detail_header, listView, false);
        // The header is not selectable, and it is added before setAdapter, as older ListView
        // versions require.
        listView.addHeaderView(header, null, false);
        // Resource id 0 is never used, because getView inflates its own row layout and reuses
        // convertView as it is.
        commentAdapter = new ArrayAdapter<OriginalCommentObject>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.original_comment_list_item, parent, false);
                // ctime is multiplied by 1000L in long arithmetic to get milliseconds, which
                // avoids int overflow (1,500,000,000 × 1000 does not fit in an int).
                OriginalCommentObject comment = getItem(position);
                ImageLoaderUtil.updateImage((ImageView) view.findViewById(R.id.original_comment_imageview),
                        comment.getAvatar(), R.drawable.user_default);
                ((TextView) view.findViewById(R.id.original_comment_nick_name)).setText(comment.getSname());
                ((TextView) view.findViewById(R.id.original_comment_time)).setText(DateUtils.passedTime(comment.getCtime() * 1000L));
                ((TextView) view.findViewById(R.id.original_comment_content)).setText(comment.getContent());
                return view;
            }
        };
        listView.setAdapter(commentAdapter);

        // The article handler hides this dialog on either outcome.
        showLoadingDialog();
        // Both requests go out at once, and their handlers may run in either order. That is fine
        // because each handler touches only its own views.
        HttpUtil.newGet(url("/original/detail"), params(), articleHandler);
        HttpUtil.newGet(url("/original/comments"), params(), commentsHandler);
    }

    /**
     * Builds a fresh map for each request, so the two calls do not share one map.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("token", AccountManager.getInstance().getSession());
        params.put("tid", tid);
        return params;
    }

    private static String url(String path) {
        return new Uri.Builder().scheme("https").encodedAuthority(URLDefine.HUN_WATER_HOST_API)
                .encodedPath(path).build().toString();
    }

    /**
     * Field initializers run before onCreate, so both handlers exist by the time onCreate sends
     * the requests.
     */
    private final TextHttpResponseHandler articleHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Hides the spinner first, then shows the failure dialog, which closes itself after
            // one second.
            hideLoadingDialog();
            showLoadingFailedDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            hideLoadingDialog();
            // A null parse result is treated the same as a network failure.
            OriginalObject article = OriginalObject.getOriginalObjectByContent(responseString);
            if (article == null) {
                showLoadingFailedDialog();
                return;
            }
            ((TextView) findViewById(R.id.tv_titlebar_title)).setText(article.getContentTitle());
            setText(R.id.original_detail_nickname, article.getOaNickName());
            setText(R.id.fragment_detail_from_public, "作者：" + article.getAuthor());
            setText(R.id.original_detail_time, DateUtils.passedTime(article.getCreateTime() * 1000L));
            WebView webView = (WebView) header.findViewById(R.id.original_detail_webview);
            // A null base URL loads the HTML without any origin; null content shows an empty page.
            webView.loadDataWithBaseURL(null, article.getContent() == null ? "" : article.getContent(),
                    "text/html", "utf-8", null);
            setText(R.id.original_detail_praise_center, article.getPraiseNum() + "人赞");
            List<String> praisers = article.getPraiseUserNameList();
            // Joins the names with '、', so [A, B] gives A、B.
            setText(R.id.original_detail_praise, praisers == null ? "" : TextUtils.join("、", praisers));
            // A missing list becomes empty, so the count reads 0人赞赏 and the grid has no cells.
            final List<String> admirers = article.getAdmireUserPicList() == null ? new ArrayList<String>()
                    : article.getAdmireUserPicList();
            // The admirer count is the number of avatar URLs, not a count from the server.
            setText(R.id.original_detail_admire_num, admirers.size() + "人赞赏");
            GridView admireGrid = (GridView) header.findViewById(R.id.original_detail_admire_gridview);
            admireGrid.setAdapter(new ArrayAdapter<String>(OriginalDetailActivity.this, 0, admirers) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                            .inflate(R.layout.original_detail_gridview_item, parent, false);
                    ImageLoaderUtil.updateImage((ImageView) view.findViewById(R.id.grid_imageview),
                            getItem(position), R.drawable.user_default);
                    return view;
                }
            });
            setText(R.id.original_detail_comment_num, "评论 " + article.getCommentNum());
        }
    };

    private final TextHttpResponseHandler commentsHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Replaces the comments rather than appending them, so a repeated response does not
            // duplicate them. clear and addAll each notify the list by default.
            ArrayList<OriginalCommentObject> comments = OriginalCommentObject.getOriginalCommentListByContent(responseString);
            commentAdapter.clear();
            if (comments != null) {
                commentAdapter.addAll(comments);
            }
        }
    };

    private void setText(int id, String text) {
        ((TextView) header.findViewById(id)).setText(text);
    }
}
