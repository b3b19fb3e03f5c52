/*
 * Lists price offers by location, one row per RankPrice, with a button that posts that row's
 * RankPrice to the default EventBus for any subscriber. setContent swaps the backing list and asks
 * the list to redraw, and getView binds rows through a ViewHolder stored in the row tag. Whether
 * the price or the no-price layout shows depends on the signed-in user's type, which is read from
 * AccountManager on each bind.
 */
package com.miridex.app.timelimit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.timelimit.bean.RankDetailModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RankAdvAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /* 排行榜广告列表数据列表 */
    private ArrayList<RankDetailModel.RankPrice> mRankPriceList;

    public RankAdvAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list is kept by reference rather than copied, and null is allowed: getCount then reports
     * 0.
     */
    public void setContent(ArrayList<RankDetailModel.RankPrice> rankPriceList) {
        mRankPriceList = rankPriceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRankPriceList == null ? 0 : mRankPriceList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mRankPriceList == null ? null : mRankPriceList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mLayoutInflater.inflate(R.layout.rank_adv_list_item, null);
            holder.location = (TextView) convertView.findViewById(R.id.rank_detail_adv_location);
            holder.price = (TextView) convertView.findViewById(R.id.rank_detail_adv_price);
            holder.xungou = (Button) convertView.findViewById(R.id.rank_detail_adv_xungou);
            holder.noPriceLinearLayout = (LinearLayout) convertView.findViewById(R.id.rank_detail_adv_noprice);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a null list or a null element the row keeps whatever it showed when inflated or
        // recycled.
        if (mRankPriceList != null) {
            final RankDetailModel.RankPrice rankPrice = mRankPriceList.get(position);
            if (rankPrice != null) {

                // The listener is replaced on every bind, so a recycled button posts the current
                // row's item and not the one it was first created for.
                holder.xungou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(rankPrice);
                    }
                });

                holder.location.setText(rankPrice.location);
                holder.price.setText("￥" + rankPrice.price);

                // User type 2 shows the no-price layout and hides the price, while type 1 does the
                // reverse. With no user, or any other type, the visibility left from the recycled
                // row or the layout stays as it is.
                if (AccountManager.getInstance().getUserData() != null) {
                    if (AccountManager.getInstance().getUserData().type == 2) {
                        holder.noPriceLinearLayout.setVisibility(View.VISIBLE);
                        holder.price.setVisibility(View.GONE);
                    } else if (AccountManager.getInstance().getUserData().type == 1) {
                        holder.noPriceLinearLayout.setVisibility(View.GONE);
                        holder.price.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView location;
        public TextView price;
        public Button xungou;
        public LinearLayout noPriceLinearLayout;
    }
}
