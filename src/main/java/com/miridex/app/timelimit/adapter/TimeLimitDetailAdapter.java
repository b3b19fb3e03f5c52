/*
 * Lists flash-sale offers (TimeLimitFs) by location, each with a promo price, a struck-through
 * regular price and a rush button. Tapping the button posts that row's TimeLimitFs to the default
 * EventBus, so a subscriber elsewhere reacts to the choice. setContent replaces the list and
 * redraws, and getView reuses rows through a ViewHolder in the view tag.
 */
package com.miridex.app.timelimit.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.timelimit.bean.TimeLimitFs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TimeLimitDetailAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ArrayList<TimeLimitFs> mTimeLimitFsList;

    public TimeLimitDetailAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setContent(ArrayList<TimeLimitFs> timeLimitFsArrayList) {
        mTimeLimitFsList = timeLimitFsArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTimeLimitFsList == null ? 0 : mTimeLimitFsList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a null item, matching getCount's 0 for that case.
        return mTimeLimitFsList == null ? null : mTimeLimitFsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.time_limit_detail_list_item, null);
            holder.location =
                    (TextView) convertView.findViewById(R.id.time_limit_detail_fs_location);
            holder.promoPrice =
                    (TextView) convertView.findViewById(R.id.time_limit_detail_fs_promo_price);
            holder.price = (TextView) convertView.findViewById(R.id.time_limit_detail_fs_price);
            holder.rushButton =
                    (Button) convertView.findViewById(R.id.time_limit_detail_rush_button);
            holder.divider = convertView.findViewById(R.id.time_limit_detail_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (null != mTimeLimitFsList) {
            final TimeLimitFs timeLimitFs = mTimeLimitFsList.get(position);
            if (null != timeLimitFs) {
                // The listener is rebound on every call, so a recycled button posts the
                // TimeLimitFs of its current row.
                holder.rushButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(timeLimitFs);
                    }
                });

                setText(holder.location, timeLimitFs.location);
                // The currency prefix makes both price strings non-null, so the null check in
                // setText can only skip location.
                setText(holder.promoPrice, "￥" + timeLimitFs.promoPrice);
                setText(holder.price, "￥" + timeLimitFs.price);
                // setFlags replaces the paint's flags with just the strike-through flag rather
                // than adding to them.
                holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // The divider shows on the last row only; e.g. with 3 items, positions 0 and 1
                // hide it and position 2 shows it.
                if (position == mTimeLimitFsList.size() - 1) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * A null text is skipped, so a null location leaves whatever text the recycled row already
     * showed.
     */
    private void setText(TextView tv, String text) {
        if (tv != null && text != null) {
            tv.setText(text);
        }
    }

    public class ViewHolder {
        public TextView location;
        public TextView promoPrice;
        public TextView price;
        public Button rushButton;
        public View divider;
    }
}
