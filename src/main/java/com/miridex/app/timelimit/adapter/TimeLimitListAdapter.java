/*
 * Renders the time-limited listing with two kinds of row: an empty-state placeholder and a data
 * row showing icon, names, category, regular and promo price, and last-sale time. When the list is
 * null or empty, getCount reports 0 until setLoadingDone(true) is called and 1 after that, so the
 * placeholder appears once loading has finished; getItemViewType then gives the placeholder type.
 * Neither setContent nor setLoadingDone notifies the adapter, so the caller must call
 * notifyDataSetChanged afterwards. Price visibility follows the signed-in user's type from
 * AccountManager.
 */
package com.miridex.app.timelimit.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.timelimit.bean.TimeLimitListMainModel;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.ArrayList;

public class TimeLimitListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts false, so an empty list shows no rows at all, not even the placeholder, while data is
     * still loading.
     */
    private boolean loadingDone = false;

    private ArrayList<TimeLimitListMainModel> mTimeLimitListModels;

    public TimeLimitListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setContent(ArrayList<TimeLimitListMainModel> timeLimitListModels) {
        mTimeLimitListModels = timeLimitListModels;
    }

    public void setLoadingDone(boolean isLoadingDone) {
        this.loadingDone = isLoadingDone;
    }

    @Override
    public int getCount() {
        if (mTimeLimitListModels == null || mTimeLimitListModels.size() == 0) {
            // e.g. an empty list gives 0 rows before loading is done and a single placeholder row
            // after it.
            return !loadingDone ? 0 : 1;
        } else {
            return mTimeLimitListModels.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mTimeLimitListModels == null ? null : mTimeLimitListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types let ListView recycle placeholder and data rows separately, so a data row is
     * never handed a placeholder view as convertView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position: an empty list makes its single
        // row the placeholder, and any non-empty list makes every row a data row.
        if (mTimeLimitListModels == null || mTimeLimitListModels.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // The placeholder is inflated fresh on every call, ignoring convertView. Passing
            // parent without attaching gives the view layout params that the next lines can
            // resize.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_no_data_item_view,
                    parent, false);
            final ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // The placeholder fills the parent's height minus 154dp; e.g. a 1200px parent at
            // density 2.0 gives 1200 - 308 = 892px.
            params.height = parent.getHeight() - dip2px(mContext, 154f);
            convertView.setLayoutParams(params);

            return convertView;
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.time_limit_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.time_limit_list_icon);
                holder.nickName = (TextView) convertView.findViewById(R.id.time_limit_list_nick_name);
                holder.ofcAccount = (TextView) convertView.findViewById(R.id.time_limit_list_ofc_account);
                holder.category = (TextView) convertView.findViewById(R.id.time_limit_list_category);
                holder.price = (TextView) convertView.findViewById(R.id.time_limit_list_price);
                holder.promoPrice = (TextView) convertView.findViewById(R.id.time_limit_list_promo_price);
                holder.durationTime = (TextView) convertView.findViewById(R.id.time_limit_list_duration_time);
                holder.buy = (TextView) convertView.findViewById(R.id.time_limit_list_buy);
                holder.divider = convertView.findViewById(R.id.time_limit_list_divider);
                holder.pre = (TextView) convertView.findViewById(R.id.time_limit_list_pre);
                holder.priceGone = (TextView) convertView.findViewById(R.id.time_limit_list_price_gone);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // These early returns leave the holder's previous content in place when there is
            // nothing to bind.
            if (mTimeLimitListModels == null) {
                return convertView;
            }

            TimeLimitListMainModel model = mTimeLimitListModels.get(position);
            if (model == null) {
                return convertView;
            }

            setBitmap(holder.icon, model.pic);
            setText(holder.nickName, model.nickName);
            setText(holder.ofcAccount, "微信号：" + model.ofcAccount);
            setText(holder.category, model.category);
            setText(holder.price, "￥" + model.price);
            // Adds strike-through to the paint flags for the original price.
            holder.price.getPaint().setFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            setText(holder.promoPrice, "￥" + model.promoPrice);
            setText(holder.durationTime, "上次被秒：" + model.durationTime);

            // The divider is hidden under the last row and shown under every other; with 4 items,
            // positions 0 to 2 show it.
            if (position == mTimeLimitListModels.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Type 2 shows pre and priceGone and hides both prices with INVISIBLE, so the layout
            // keeps their space; type 1 does the reverse. With no user, or any other type, the
            // visibility left from the recycled row stays.
            if (AccountManager.getInstance().getUserData() != null) {
                if (AccountManager.getInstance().getUserData().type == 2) {
                    holder.pre.setVisibility(View.VISIBLE);
                    holder.priceGone.setVisibility(View.VISIBLE);
                    holder.promoPrice.setVisibility(View.INVISIBLE);
                    holder.price.setVisibility(View.INVISIBLE);
                } else if (AccountManager.getInstance().getUserData().type == 1) {
                    holder.pre.setVisibility(View.INVISIBLE);
                    holder.priceGone.setVisibility(View.INVISIBLE);
                    holder.promoPrice.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Only the view is guarded; the text may be null.
     */
    private void setText(TextView tv, String text) {
        if (null != tv) {
            tv.setText(text);
        }
    }

    private void setBitmap(ImageView iv, String url) {
        // An empty url clears the recycled icon, so it does not show the previous row's image.
        if (null != iv) {
            ImageLoaderUtil.updateImage(iv, url);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; e.g. 154dp at
        // density 2.75 is 423.5, and 423.5 + 0.5 gives 424.
        return (int) (dpValue * scale + 0.5f);
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView nickName;
        public TextView ofcAccount;
        public TextView category;
        public TextView price;
        public TextView promoPrice;
        public TextView durationTime;
        public TextView buy;
        public View divider;
        public TextView pre;
        public TextView priceGone;
    }
}
