/*
 * Binds appreciated materials to rows showing title, age, price and picture. Taps on a row's sync
 * control go to an optional InfoSyncListener, together with the material and its position. Rows
 * already synced show 已同步 and have the control disabled.
 */
package com.miridex.app.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.personalcenter.bean.AppreciationInfo;
import com.miridex.app.util.DateUtils;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.List;

/**
 * Appreciated materials, each with its sync control.
 */
public class MyAppreciationAdapter extends BaseAdapter {

    /** Asks to sync a material to official accounts. */
    public interface InfoSyncListener {
        /**
         * position is the row's index in the adapter's list.
         */
        void onInfoSync(AppreciationInfo info, int position);
    }

    private final Context context;
    /**
     * The list is held as given, so changes to the caller's list show after notifyDataSetChanged.
     */
    private final List<AppreciationInfo> infos;
    private InfoSyncListener infoSyncListener;

    public MyAppreciationAdapter(Context context, List<AppreciationInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    public void setInfoSyncListener(InfoSyncListener infoSyncListener) {
        this.infoSyncListener = infoSyncListener;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public AppreciationInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.appreciation_info_row, parent, false);
        // cTime is in seconds. Multiplying by 1000L makes the product a long, so 1,500,000,000
        // becomes 1,500,000,000,000 ms without int overflow.
        final AppreciationInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(info.title);
        ((TextView) view.findViewById(R.id.tv_create_time)).setText(DateUtils.passedTime(info.cTime * 1000L));
        ((TextView) view.findViewById(R.id.tv_price)).setText("￥" + info.totalPrice);
        ImageLoaderUtil.updateImage((ImageView) view.findViewById(R.id.iv_pic), info.img);
        ((TextView) view.findViewById(R.id.tv_sync)).setText(info.isSync == 1 ? "已同步" : "同步到公众号");
        View sync = view.findViewById(R.id.ll_sync);
        // A disabled control receives no click, so only unsynced rows reach the listener.
        sync.setEnabled(info.isSync != 1);
        // A new listener is set on every bind; otherwise a recycled row would report the material
        // it showed before. When no listener is set, the tap does nothing.
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoSyncListener != null) {
                    infoSyncListener.onInfoSync(info, position);
                }
            }
        });
        return view;
    }
}
