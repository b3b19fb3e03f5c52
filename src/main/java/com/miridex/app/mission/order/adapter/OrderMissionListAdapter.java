/*
 * Feeds a ListView of mission orders: when there are no orders it shows one full-height
 * placeholder row, but only after setLoadingDone(true). Otherwise each order is bound into one of
 * two row layouts, chosen by role. Row views cache their child views in a Holder stored as the
 * view tag. Clicks are routed by tag type or list position to detail screens. The data comes only
 * from setTabAndOrders and setLoadingDone, and a static photo height is shared by all adapter
 * instances.
 */
package com.miridex.app.mission.order.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.account.AccountManager;
import com.miridex.app.mission.order.ConsultOrderMissionDetailActivity;
import com.miridex.app.mission.order.OrderMissionListActivity;
import com.miridex.app.mission.order.RushOrderMissionDetailActivity;
import com.miridex.app.mission.order.bean.ConsultItem;
import com.miridex.app.mission.order.bean.OrderObject;
import com.miridex.app.timelimit.TimeLimitDetailActivity;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 任务单列表
 */
public class OrderMissionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private OrderMissionListActivity context;

    /**
     * Picks the row layout in getView: 2 binds the media-owner layout, 1 the advertiser layout.
     */
    private int role;
    /**
     * Passed as the "type" extra for consult rows, and used in onClick to choose the consult (0)
     * or rush detail screen.
     */
    private int orderType;

    private List<OrderObject> orders;
    /**
     * Only read in onItemClick, where tab 1 turns on the "show_operations_view" extra.
     */
    private int tab;
    /**
     * Stays false while loading, so an empty list shows nothing instead of the no-data row.
     */
    private boolean loadingDone = false;

    public OrderMissionListAdapter(OrderMissionListActivity context, int role, int orderType) {
        this.context = context;
        this.role = role;
        this.orderType = orderType;
    }

    @Override
    public int getCount() {
        // Empty or null orders give 1 row when loading is done and 0 before; otherwise the count
        // is one row per order, e.g. 3 orders give 3.
        return (orders == null || orders.size() == 0) ? (loadingDone ? 1 : 0) : orders.size();
    }

    @Override
    public OrderObject getItem(int position) {
        // Returns null past the end, e.g. position 3 in a list of 3, and for the placeholder row.
        return (orders != null && position <= orders.size() - 1) ? orders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the placeholder and order rows in separate recycle pools, so getView
        // never gets a placeholder as convertView for an order row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position, because an
        // empty list has just the placeholder row.
        return orders == null || orders.size() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case 0:
                // convertView is ignored here, so the placeholder is inflated again on each call.
                view = LayoutInflater.from(context).inflate(R.layout.list_view_no_data_item_view,
                        parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Makes the no-data row as tall as the list itself so its content fills the
                // visible area.
                params.height = parent.getHeight();
                view.setLayoutParams(params);
                break;
            default:
                // Any role other than 1 or 2 produces no row view.
                if (role == 2) {
                    view = getViewForMediaOwner(position, convertView, parent);
                } else if (role == 1) {
                    view = getViewForAdvertiseOwner(position, convertView, parent);
                } else {
                    view = null;
                }
                break;
        }
        return view;
    }

    private View getViewForMediaOwner(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.order_mission_list_item,
                    parent, false);
        }
        // A recycled view already carries its Holder, so the findViewById lookups run once per
        // inflated view.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder();
            holder.avatarImageView = (ImageView) view
                    .findViewById(R.id.order_mission_list_item_avatar_image_view);
            holder.nickNameTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_nick_name_text_view);
            holder.accountTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_account_text_view);
            holder.orderTimeTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_order_time_text_view);
            holder.advertisePhotoImageView = (ImageView) view
                    .findViewById(R.id.order_mission_list_item_advertise_photo_image_view);
            holder.advertiseTitleTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_title_text_view);
            holder.advertisePriceTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_price_text_view);
            holder.originalPriceTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_original_price_text_view);
            holder.advertisePlaceTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_place_text_view);
            holder.advertiseTimeTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_time_text_view);
            view.setTag(holder);
        }
        OrderObject order = getItem(position);
        ImageLoaderUtil.updateImage(holder.avatarImageView, order.pic, R.drawable.user_default);
        holder.nickNameTextView.setText(order.oa_nick_name);
        holder.accountTextView.setText("微信号：" + order.ofc_account);
        // ctime is in seconds; multiplying by 1000L converts to milliseconds in long arithmetic
        // before DateUtils turns it into an elapsed-time label.
        holder.orderTimeTextView.setText(DateUtils.passedTime(order.ctime * 1000L));
        ImageLoaderUtil.updateImage(holder.advertisePhotoImageView, order.art_url);
        // The photo height is still unknown, so measuring waits until the view has been laid out
        // and has a width.
        if (advertisePhotoImageViewHeight == 0) {
            ImageView advertisePhotoImageView = holder.advertisePhotoImageView;
            holder.advertisePhotoImageView.post(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams params = advertisePhotoImageView.getLayoutParams();
                    params.width = advertisePhotoImageView.getWidth();
                    // Integer division, so the height is close to 5/9 of the width: 1080 wide
                    // gives 1080/9 = 120, times 5 = 600; 1000 wide gives 111 × 5 = 555. Being
                    // static, this value is reused by every later row and adapter.
                    advertisePhotoImageViewHeight = params.width / 9 * 5;
                    params.height = advertisePhotoImageViewHeight;
                    advertisePhotoImageView.setLayoutParams(params);
                }
            });
        } else {
            // Once the height is known, each bound row gets it right away, with no extra layout
            // pass.
            ViewGroup.LayoutParams params = holder.advertisePhotoImageView.getLayoutParams();
            params.height = advertisePhotoImageViewHeight;
            holder.advertisePhotoImageView.setLayoutParams(params);
        }
        holder.advertiseTitleTextView.setText(order.art_title);
        holder.advertisePriceTextView.setText(Double.toString(order.ad_price));
        holder.originalPriceTextView.setText(Double.toString(order.original_price));
        // OR-ing the flag keeps the strike-through in place on recycled views without clearing
        // other paint flags.
        holder.originalPriceTextView.setPaintFlags(holder.originalPriceTextView.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG);
        holder.advertisePlaceTextView.setText(order.location);
        holder.advertiseTimeTextView.setText(String.format(Locale.getDefault(), "%s %s",
                order.show_day, order.show_hours));
        return view;
    }

    /**
     * Builds an advertiser row: the ad summary, then one nested row per ConsultItem in the order's
     * consult_list, each clickable on its own.
     */
    private View getViewForAdvertiseOwner(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.order_mission_list_item_for_advertise_owner, parent, false);
        }
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder();
            holder.advertisePhotoImageView = (ImageView) view
                    .findViewById(R.id.order_mission_list_item_advertise_photo_image_view);
            holder.advertiseTitleTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_title_text_view);
            holder.advertisePlaceTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_place_text_view);
            holder.advertiseTimeTextView = (TextView) view
                    .findViewById(R.id.order_mission_list_item_advertise_time_text_view);
            holder.mediaOwnersViewGroup = (ViewGroup) view
                    .findViewById(R.id.order_mission_list_item_media_owners_view_group);
            view.setTag(holder);
        }
        OrderObject order = getItem(position);
        // Stores the order on the Holder so onClick can get the order from the row's tag.
        holder.order = order;
        ImageLoaderUtil.updateImage(holder.advertisePhotoImageView, order.art_url);
        // Same lazy 5/9 photo sizing as the media-owner row, sharing the same static height.
        if (advertisePhotoImageViewHeight == 0) {
            ImageView advertisePhotoImageView = holder.advertisePhotoImageView;
            holder.advertisePhotoImageView.post(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams params = advertisePhotoImageView.getLayoutParams();
                    params.width = advertisePhotoImageView.getWidth();
                    advertisePhotoImageViewHeight = params.width / 9 * 5;
                    params.height = advertisePhotoImageViewHeight;
                    advertisePhotoImageView.setLayoutParams(params);
                }
            });
        } else {
            ViewGroup.LayoutParams params = holder.advertisePhotoImageView.getLayoutParams();
            params.height = advertisePhotoImageViewHeight;
            holder.advertisePhotoImageView.setLayoutParams(params);
        }
        holder.advertiseTitleTextView.setText(order.art_title);
        holder.advertisePlaceTextView.setText(order.location);
        // Unlike the media-owner row, only show_day is shown here; each consult row shows its own
        // show_hours.
        holder.advertiseTimeTextView.setText(order.show_day);
        // A recycled row still holds the nested rows of the order it showed before, so they are
        // cleared before the current order's consults are added.
        holder.mediaOwnersViewGroup.removeAllViews();
        if (order.consult_list != null && order.consult_list.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < order.consult_list.size(); i++) {
                ConsultItem consult = order.consult_list.get(i);
                View mediaOwnerView = inflater.inflate(
                        R.layout.order_mission_list_item_for_advertise_owner_media_owner_item,
                        holder.mediaOwnersViewGroup, false);
                ImageView avatarImageView = (ImageView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_avatar_image_view);
                ImageLoaderUtil.updateImage(avatarImageView, consult.pic, R.drawable.user_default);
                TextView nickNameTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_nick_name_text_view);
                nickNameTextView.setText(consult.oa_nick_name);
                TextView accountTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_account_text_view);
                accountTextView.setText("微信号：" + consult.ofc_account);
                TextView priceTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_advertise_price_text_view);
                priceTextView.setText(Integer.toString(consult.ad_price));
                TextView originalPriceTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_original_price_text_view);
                originalPriceTextView.setText(Integer.toString(consult.original_price));
                originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
                TextView advertiseTimeTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_advertise_time_text_view);
                advertiseTimeTextView.setText(consult.show_hours);
                TextView orderTimeTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_order_time_text_view);
                // Shows an absolute minute-precision timestamp in the default locale, built from
                // ctime seconds turned into milliseconds.
                orderTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                        new Date(consult.ctime * 1000L)));
                TextView mediaOwnerStatusTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_media_owner_status_text_view);
                mediaOwnerStatusTextView.setText(consult.status);
                // Both status labels use the same fully opaque fixed color, whatever the status
                // text is.
                mediaOwnerStatusTextView.setTextColor(Color.argb(255, 34, 172, 56));
                TextView advertiseOwnerStatusTextView = (TextView) mediaOwnerView
                        .findViewById(R.id.order_mission_list_item_advertise_owner_status_text_view);
                advertiseOwnerStatusTextView.setText(consult.pay_status);
                advertiseOwnerStatusTextView.setTextColor(Color.argb(255, 34, 172, 56));
                // The ConsultItem tag lets onClick tell a nested consult tap from a tap on the
                // whole row, which carries a Holder tag.
                mediaOwnerView.setTag(consult);
                mediaOwnerView.setOnClickListener(this);
                holder.mediaOwnersViewGroup.addView(mediaOwnerView);
            }
        }
        // Setting a click listener on the row view takes the tap for the whole row, so this row
        // opens the detail through onClick.
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Only acts when orders exist, so the placeholder row opens nothing. The list position is
     * reduced by one before lookup, so position 1 maps to the first order. The detail is started
     * for result with request code 1.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (orders != null && orders.size() != 0) {
            // Chooses the screen from the activity's current order type, unlike onClick, which
            // uses the orderType given to the constructor.
            if (context.getOrderType() == 0) {
                OrderObject order = getItem(position - 1);
                Intent i = new Intent(context, ConsultOrderMissionDetailActivity.class);
                i.putExtra("clid", order.clid);
                i.putExtra("show_operations_view", tab == 1);
                context.startActivityForResult(i, 1);
            } else if (context.getOrderType() == 1) {
                OrderObject order = getItem(position - 1);
                Intent i = new Intent(context, RushOrderMissionDetailActivity.class);
                i.putExtra("clid", order.clid);
                i.putExtra("show_operations_view", tab == 1);
                context.startActivityForResult(i, 1);
            }
        }
    }

    public List<OrderObject> getOrders() {
        return orders;
    }

    public void setLoadingDone(boolean done) {
        loadingDone = done;
    }

    /**
     * Only replaces the stored list reference and tab; the ListView redraws only after
     * notifyDataSetChanged is called.
     */
    public void setTabAndOrders(int tab, List<OrderObject> orders) {
        this.tab = tab;
        this.orders = orders;
    }

    /**
     * Caches row child views; fields a layout does not have stay null, e.g. the media-owner row
     * leaves mediaOwnersViewGroup and order unset.
     */
    private static class Holder {
        private ImageView avatarImageView;
        private TextView nickNameTextView;
        private TextView accountTextView;
        private TextView orderTimeTextView;
        private ImageView advertisePhotoImageView;
        private TextView advertiseTitleTextView;
        private TextView advertisePriceTextView;
        private TextView originalPriceTextView;
        private TextView advertisePlaceTextView;
        private TextView advertiseTimeTextView;
        private ViewGroup mediaOwnersViewGroup;
        private OrderObject order;
    }

    /**
     * Zero means not yet measured; set by the first posted layout runnable and then kept for the
     * life of the process.
     */
    private static int advertisePhotoImageViewHeight = 0;

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // A Holder tag marks a whole advertiser row; users whose account data type is 1 get no
            // reaction to it.
            if (v.getTag() instanceof Holder) {
                if (AccountManager.getInstance().getUserData().type == 1) {
                    return;
                }
                OrderObject order = ((Holder) v.getTag()).order;
                Intent i = new Intent(context, orderType == 0 ?
                        ConsultOrderMissionDetailActivity.class : RushOrderMissionDetailActivity.class);
                // The order's aid is sent under the "clid" key, whereas onItemClick sends
                // order.clid under that key.
                i.putExtra("clid", order.aid);
                context.startActivity(i);
            } else if (v.getTag() instanceof ConsultItem) {
                ConsultItem consult = (ConsultItem) v.getTag();
                // A nested consult row opens the time-limit detail, keyed by the consult's oaid
                // and fsid plus this adapter's orderType.
                Intent intent = new Intent(context, TimeLimitDetailActivity.class);
                intent.putExtra("type", orderType);
                intent.putExtra("oaid", consult.oaid);
                intent.putExtra("fsid", consult.fsid);
                context.startActivity(intent);
            }
        }
    }
}
