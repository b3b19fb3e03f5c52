/*
 * Backs a ListView of order revenue records and opens OrderRevenueDetailActivity when a record row
 * is tapped. setItems and setLoadingDone set the state that getCount and getItemViewType read.
 * getView then either inflates a no-data placeholder sized to the parent or binds a recycled
 * record row through a Holder kept in the view tag. Clicks shift the position by one before
 * looking up the record and pass its olid to the detail screen.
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
import com.miridex.app.mission.revenue.OrderRevenueDetailActivity;
import com.miridex.app.mission.revenue.bean.AdvRevenueObject;
import com.miridex.app.util.DateUtils;

import java.util.List;

public class OrderRevenueListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Starts false, so an empty or null list shows no rows at all until loading is marked done.
     */
    private boolean loadingDone = false;
    /**
     * Shared by reference with whoever called setItems; a null list and an empty list are handled
     * the same way.
     */
    private List<AdvRevenueObject> items;
    private Context context;

    public OrderRevenueListAdapter(Context context) {
        this.context = context;
    }

    // 获取列表项数目
    @Override
    public int getCount() {
        // 没有内容，而且已经完成了加载，显示NoDataItemView
        if ((items == null || (items != null && items.size() == 0)) && loadingDone) {
            return 1;
        }
        // 有内容，显示实际内容列表
        if (items != null && items.size() != 0) {
            // Example: five records give 5 rows, whatever loadingDone holds.
            return items.size();
        }
        // 其他状态，返回0
        return 0;
    }

    // 获取列表项数据
    @Override
    public AdvRevenueObject getItem(int position) {
        // Returns null for a negative index or any index at or beyond the size instead of throwing.
        if (items != null && position >= 0 && position <= items.size() - 1) {
            return items.get(position);
        }
        return null;
    }

    // 获取列表项ID
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it is not tied to the record.
        return position;
    }

    // 获取列表项种类数量
    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for the no-data placeholder and 1 for record rows, the values
        // getItemViewType returns.
        return 2;
    }

    // 获取指定列表项种类
    @Override
    public int getItemViewType(int position) {
        // 没有内容，显示NoDataItemView
        if (items == null || items.size() == 0) {
            // The answer ignores position: with no records every position is the placeholder type,
            // otherwise every position is a record row.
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
            // The placeholder is inflated fresh each time and convertView is not reused for it.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_no_data_item_view, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // Gives the placeholder the parent's full current height so the empty message fills
            // the list area.
            layoutParams.height = parent.getHeight();
            convertView.setLayoutParams(layoutParams);
        }
        // 一般类型
        else {
            // A recycled record row already carries its Holder, so only a missing view is
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.order_revenue_list_item, parent, false);
            }
            Holder holder = (Holder) convertView.getTag();
            // First bind of a newly inflated row: look up the six TextViews once and store them in
            // the tag.
            if (holder == null) {
                holder = new Holder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.order_revenue_list_item_title_text_view);
                holder.statusTextView = (TextView) convertView.findViewById(R.id.order_revenue_list_item_status_text_view);
                holder.accountTextView = (TextView) convertView.findViewById(R.id.order_revenue_list_item_account_text_view);
                holder.wechatAccountTextView = (TextView) convertView.findViewById(R.id.order_revenue_list_item_wechat_account_text_view);
                holder.timestampTextView = (TextView) convertView.findViewById(R.id.order_revenue_list_item_timestamp_text_view);
                holder.amountTextView = (TextView) convertView.findViewById(R.id.order_revenue_list_item_amount_text_view);
                convertView.setTag(holder);
            }
            AdvRevenueObject item = getItem(position);
            holder.titleTextView.setText(item.title);
            holder.statusTextView.setText(item.pay_status);
            holder.accountTextView.setText(item.oa_nick_name);
            holder.wechatAccountTextView.setText(item.ofc_account);
            // ctime is a long, so multiplying by 1000 stays in long arithmetic; 1600000000 becomes
            // 1600000000000 for DateUtils.passedTime.
            holder.timestampTextView.setText(DateUtils.passedTime(item.ctime * 1000));
            holder.amountTextView.setText(item.total_price);
        }
        return convertView;
    }

    // 列表项点击响应
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 有内容
        if (items != null && items.size() != 0) {
            // The click position is one ahead of the adapter index; getItem(-1) and an index past
            // the end return null and are skipped.
            AdvRevenueObject item = getItem(position - 1);
            if (item != null) {
                Intent intent = new Intent(context, OrderRevenueDetailActivity.class);
                // OrderRevenueDetailActivity receives the record's olid under the extra key
                // "olid".
                intent.putExtra("olid", item.olid);
                context.startActivity(intent);
            }
        }
    }

    public List<AdvRevenueObject> getItems() {
        return items;
    }

    public void setLoadingDone(boolean done) {
        // Only records the flag; it takes effect the next time the list asks for getCount.
        loadingDone = done;
    }

    public void setItems(List<AdvRevenueObject> items) {
        // Stores the list as given, with no copy and no change notification.
        this.items = items;
    }

    // 持有者
    private static class Holder {
        /**
         * Each field caches one TextView of order_revenue_list_item, filled from title,
         * pay_status, oa_nick_name, ofc_account, ctime and total_price.
         */
        private TextView titleTextView;
        private TextView statusTextView;
        private TextView accountTextView;
        private TextView wechatAccountTextView;
        private TextView timestampTextView;
        private TextView amountTextView;
    }
}
