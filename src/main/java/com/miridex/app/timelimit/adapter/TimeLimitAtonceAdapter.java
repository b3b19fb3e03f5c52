/*
 * Presents content items (image, title, category) with a single-choice check mark. mPosition holds
 * the chosen row; setSelect moves it and refreshes, and getView compares each row's position with
 * it to pick the selected or unselected drawable. setContent replaces the data and refreshes in
 * the same way.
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
import com.miridex.app.timelimit.bean.TimeLimitAtonceModel;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.ArrayList;

public class TimeLimitAtonceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ArrayList<TimeLimitAtonceModel.Content> mList;
    /**
     * -1 matches no row, so nothing is checked until setSelect is called. setContent does not
     * reset it, so a new list keeps the old index.
     */
    private int mPosition = -1;

    public TimeLimitAtonceAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setContent(ArrayList<TimeLimitAtonceModel.Content> timeLimitAtonceModels) {
        mList = timeLimitAtonceModels;
        notifyDataSetChanged();
    }

    /**
     * Only one index is stored, so choosing a row unchecks the previous one on the redraw that
     * follows.
     */
    public void setSelect(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.time_list_atonce_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.time_limit_atonce_list_icon);
            holder.title = (TextView) convertView.findViewById(R.id.time_limit_atonce_list_title);
            holder.category =
                    (TextView) convertView.findViewById(R.id.time_limit_atonce_list_category);
            holder.checkView =
                    (ImageView) convertView.findViewById(R.id.time_limit_atonce_list_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (null != mList) {
            TimeLimitAtonceModel.Content atonceModel = mList.get(position);
            if (null != atonceModel) {
                // Each setter checks its view for null before use, so a layout without one of
                // these ids skips that field.
                this.setImage(holder.icon, atonceModel.url);

                this.setText(holder.title, atonceModel.title);
                this.setText(holder.category, "分类:" + atonceModel.category);

                // Both drawables are set explicitly, so a recycled row cannot keep a stale check
                // mark.
                if (position == mPosition) {
                    holder.checkView.setImageResource(R.drawable.time_limit_select);
                } else {
                    holder.checkView.setImageResource(R.drawable.time_limit_no_select);
                }
            }
        }

        return convertView;
    }

    /**
     * Only the view is guarded; the text itself may be null.
     */
    private void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Passes user_default to the image loader as an extra drawable argument alongside the url.
     */
    private void setImage(ImageView iv, String url) {
        if (iv != null) {
            ImageLoaderUtil.updateImage(iv, url, R.drawable.user_default);
        }
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView category;
        public ImageView checkView;
    }
}
