/*
 * Feeds a ListView of admire revenue records and opens a detail screen on tap. The owner supplies
 * records with setItems and flags the end of loading with setLoadingDone. getCount,
 * getItemViewType and getView read that shared state to show nothing, one full-height no-data row,
 * or one row per record. onItemClick maps the tapped position back to a record and starts
 * AdmireRevenueDetailActivity.
 */
package com.miridex.app.mission.revenue.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.mission.revenue.AdmireRevenueDetailActivity;
import com.miridex.app.mission.revenue.bean.AdmireRevenueObject;
import com.miridex.app.util.DateUtils;

import java.util.List;

public class AdmireRevenueListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * While false, a null or empty list gives zero rows, so the no-data row appears only after
     * setLoadingDone(true).
     */
    private boolean loadingDone = false;
    /**
     * Kept by reference as passed to setItems; null and empty both count as no content.
     */
    private List<AdmireRevenueObject> items;
    private Context context;

    public AdmireRevenueListAdapter(Context context) {
        this.context = context;
    }

    // 获取列表项数目
    @Override
    public int getCount() {
        // 没有内容，而且已经完成了加载，显示NoDataItemView
        if ((items == null || (items != null && items.size() == 0)) && loadingDone) {
            // Example: an empty list with loadingDone true gives 1, the no-data row; with
            // loadingDone false it falls through to 0.
            return 1;
        }
        // 有内容，显示实际内容列表
        if (items != null && items.size() != 0) {
            return items.size();
        }
        // 其他状态，返回0
        return 0;
    }

    // 获取列表项数据
    @Override
    public AdmireRevenueObject getItem(int position) {
        // Positions before the start or past the end give null instead of throwing; the click
        // handler relies on this to ignore an offset that lands outside the list.
        if (items != null && position >= 0 && position <= items.size() - 1) {
            return items.get(position);
        }
        return null;
    }

    // 获取列表项ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 获取列表项种类数量
    @Override
    public int getViewTypeCount() {
        // Covers both values from getItemViewType, 0 for the no-data row and 1 for a record row,
        // so recycled views are never mixed.
        return 2;
    }

    // 获取指定列表项种类
    @Override
    public int getItemViewType(int position) {
        // 没有内容，显示NoDataItemView
        if (items == null || items.size() == 0) {
            // Depends only on whether content exists, not on position, so with records every row
            // is type 1.
            return 0;
        }
        // 有内容，显示实际的item内容
        return 1;
    }

    // 获取列表项视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取视图类型
        int itemViewType = getItemViewType(position);
        // 无数据
        if (itemViewType == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_no_data_item_view, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // Stretches the single placeholder row to the parent's current height so it fills the
            // list.
            layoutParams.height = parent.getHeight();
            convertView.setLayoutParams(layoutParams);
        }
        // 一般类型
        else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.admire_revenue_list_item, parent, false);
            }
            Holder holder = (Holder) convertView.getTag();
            // Built once per inflated view and kept in its tag, so the findViewById lookups are
            // not repeated on every bind.
            if (holder == null) {
                holder = new Holder();
                holder.nickNameTextView = (TextView) convertView.findViewById(R.id.admire_revenue_list_item_nick_name_text_view);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.admire_revenue_list_item_title_text_view);
                holder.timestampTextView = (TextView) convertView.findViewById(R.id.admire_revenue_list_item_timestamp_text_view);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.admire_revenue_list_item_amount_text_view);
                convertView.setTag(holder);
            }
            AdmireRevenueObject item = getItem(position);
            holder.nickNameTextView.setText(item.nick_name);
            holder.titleTextView.setText(item.title);
            // ctime is a long, so the product stays in long range: 1500000000 becomes
            // 1500000000000 before DateUtils.passedTime formats it.
            holder.timestampTextView.setText(DateUtils.passedTime(item.ctime * 1000));
            holder.amountTextView.setText(item.totle_price);
        }
        return convertView;
    }

    // 列表项点击响应
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 有内容
        if (items != null && items.size() != 0) {
            // Shifted by one to match the list's position numbering, which counts one row ahead of
            // the adapter; position 0 maps to -1, for which getItem returns null.
            AdmireRevenueObject item = getItem(position - 1);
            if (item != null) {
                Intent intent = new Intent(context, AdmireRevenueDetailActivity.class);
                // The detail screen receives the record's alid under the extra key "alid".
                intent.putExtra("alid", item.alid);
                context.startActivity(intent);
            }
        }
    }

    public List<AdmireRevenueObject> getItems() {
        // Returns the same list instance the adapter reads.
        return items;
    }

    public void setLoadingDone(boolean done) {
        loadingDone = done;
    }

    public void setItems(List<AdmireRevenueObject> items) {
        // Only swaps the reference and does not notify the list of the change.
        this.items = items;
    }

    // 持有者
    private static class Holder {
        /**
         * These cache the row's TextViews for nick_name, title, ctime and totle_price.
         */
        private TextView nickNameTextView;
        private TextView titleTextView;
        private TextView timestampTextView;
        private TextView amountTextView;
    }
}
