/*
 * Feed adapter with two kinds of row: article rows bound from OriginalObject, and a single "no
 * data" placeholder. The placeholder appears only when the list is null or empty and
 * setLoadingDone(true) has been called. The setters do not notify the list, so callers must call
 * notifyDataSetChanged after changing the content or the flag.
 */
package com.miridex.app.original.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.original.bean.OriginalObject;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * The feed's rows; once loading is done, an empty feed shows one "no data" row.
 */
public class OriginalMainAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so later changes to the caller's list appear on the next refresh.
     */
    private ArrayList<OriginalObject> content;
    private boolean loadingDone;

    public OriginalMainAdapter(Context context) {
        this.context = context;
    }

    public void setLoadingDone(boolean loadingDone) {
        this.loadingDone = loadingDone;
    }

    public void setContent(ArrayList<OriginalObject> content) {
        this.content = content;
    }

    private boolean isEmpty(ArrayList<OriginalObject> list) {
        return list == null || list.size() == 0;
    }

    @Override
    public int getCount() {
        // Empty and still loading gives 0 rows, empty and done gives 1 placeholder row, and 5
        // articles give 5 rows whatever the flag says.
        return isEmpty(content) ? (loadingDone ? 1 : 0) : content.size();
    }

    @Override
    public OriginalObject getItem(int position) {
        // Returns null for the placeholder row.
        return isEmpty(content) ? null : content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle placeholder views and article views separately, so
        // each convertView matches the row kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position: 0 (placeholder) when the list
        // is empty, otherwise 1.
        return isEmpty(content) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // The placeholder layout never changes, so a recycled view is returned untouched.
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.list_view_no_data_item_view, parent, false);
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.original_main_list_item, parent, false);
        // Every field is set again on each bind, because a recycled view still holds the previous
        // row's values.
        OriginalObject article = getItem(position);
        ((TextView) view.findViewById(R.id.original_list_publicnum_name)).setText(article.getOaNickName());
        ((TextView) view.findViewById(R.id.original_list_time)).setText(DateUtils.passedTime(article.getCreateTime() * 1000L));
        // This image gets no default drawable, unlike the author avatar below.
        ImageLoaderUtil.updateImage((ImageView) view.findViewById(R.id.original_list_content_icon), article.getContentPicUrl());
        ((TextView) view.findViewById(R.id.original_list_title)).setText(article.getContentTitle());
        ((TextView) view.findViewById(R.id.original_list_brief_introduction)).setText(article.getContentAbstract());
        ImageLoaderUtil.updateImage((ImageView) view.findViewById(R.id.original_list_author_icon), article.getAvatar(),
                R.drawable.user_default);
        ((TextView) view.findViewById(R.id.original_list_author_name)).setText(article.getAuthor());
        ((TextView) view.findViewById(R.id.original_list_share_num)).setText(String.valueOf(article.getForwardNum()));
        ((TextView) view.findViewById(R.id.original_list_comment_num)).setText(String.valueOf(article.getCommentNum()));
        ((TextView) view.findViewById(R.id.original_list_praise_num)).setText(String.valueOf(article.getPraiseNum()));
        ((ImageView) view.findViewById(R.id.original_list_praise_icon)).setImageResource(
                article.isPraiseFlag() ? R.drawable.original_detail_bottom_praised : R.drawable.original_praise);
        return view;
    }
}
