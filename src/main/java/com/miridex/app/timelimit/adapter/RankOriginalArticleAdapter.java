/*
 * Shows OriginalObject articles in a list: each row has a cover image, a title, a relative
 * creation time, share, comment and praise counts, and a praise icon for the item's praised flag.
 * setContent replaces the backing list and triggers a redraw. getView inflates each row once,
 * caches its view lookups in a ViewHolder tag, and rebinds every field on each call. getShowTime
 * turns the stored timestamp into display text through FriendlyDate.
 */
package com.miridex.app.timelimit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.original.bean.OriginalObject;
import com.miridex.app.util.FriendlyDate;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.ArrayList;

public class RankOriginalArticleAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<OriginalObject> mOriginalObjects;

    public RankOriginalArticleAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setContent(ArrayList<OriginalObject> originalObjects) {
        mOriginalObjects = originalObjects;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalObjects == null ? null : mOriginalObjects.get(position);
    }

    @Override
    public int getCount() {
        return mOriginalObjects == null ? 0 : mOriginalObjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout attributes are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.rank_original_article_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.rank_original_article_icon);
            holder.title = (TextView) convertView.findViewById(R.id.rank_original_article_title);
            holder.time = (TextView) convertView.findViewById(R.id.rank_original_article_time);
            holder.shareNum =
                    (TextView) convertView.findViewById(R.id.rank_original_article_share_num);
            holder.commentNum =
                    (TextView) convertView.findViewById(R.id.rank_original_article_comment_num);
            holder.praiseNum =
                    (TextView) convertView.findViewById(R.id.rank_original_article_praise_num);
            holder.praiseImg =
                    (ImageView) convertView.findViewById(R.id.rank_original_article_praise_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If the list or the element is null, the recycled row keeps its previous article's
        // content.
        if (mOriginalObjects != null) {
            OriginalObject originalObject = mOriginalObjects.get(position);
            if (originalObject != null) {
                ImageLoaderUtil.updateImage(holder.icon, originalObject.getContentPicUrl());
                holder.title.setText(originalObject.getContentTitle());
                holder.time.setText(String.valueOf(getShowTime(originalObject.getCreateTime())));
                // Concatenating with an empty string turns each count into text. If these counts
                // are ints, passing them straight to setText would be read as string resource ids
                // instead.
                holder.shareNum.setText(originalObject.getForwardNum() + "");
                holder.commentNum.setText(originalObject.getCommentNum() + "");
                holder.praiseNum.setText(originalObject.getPraiseNum() + "");
                // Both branches set an image, so a recycled row never keeps the previous article's
                // praise icon.
                if (originalObject.isPraiseFlag()) {
                    holder.praiseImg.setImageResource(R.drawable.original_detail_bottom_praised);
                } else {
                    holder.praiseImg.setImageResource(R.drawable.original_praise);
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView time;
        public TextView shareNum;
        public TextView commentNum;
        public TextView praiseNum;
        public ImageView praiseImg;
    }

    /**
     * The stored time is multiplied by 1000 before FriendlyDate formats it; e.g. 1,600,000,000
     * becomes 1,600,000,000,000.
     */
    private String getShowTime(long time) {
        FriendlyDate friendlyDate = new FriendlyDate(time * 1000L);
        return friendlyDate.toFriendlyDate(false);
    }
}
