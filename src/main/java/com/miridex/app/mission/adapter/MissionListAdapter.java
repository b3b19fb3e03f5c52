/*
 * Renders mission tiles from a fixed array into a grid and opens the tapped tile's activity.
 * getView fills a recycled or newly inflated cell and chooses a badge when the count is positive:
 * a number for the two order tiles and a plain dot for the others. It then posts a resize that
 * runs after layout, so the sizes can follow the measured width. The array is shared with the
 * fragment, which changes counts in place and then calls notifyDataSetChanged.
 */
package com.miridex.app.mission.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.mission.MissionListFragment;
import com.miridex.app.mission.order.ConsultOrderMissionListActivity;
import com.miridex.app.mission.order.RushOrderMissionListActivity;

public class MissionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context context;
    /**
     * May be null; getCount treats null as an empty grid.
     */
    private final MissionListFragment.MissionItem[] items;

    public MissionListAdapter(Context context, MissionListFragment.MissionItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public MissionListFragment.MissionItem getItem(int position) {
        // There is no bounds check here; the grid only passes positions below getCount.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the tile list is fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MissionListFragment.MissionItem item = getItem(position);

        final View itemView;
        if (convertView == null) {
            // Inflating against the parent with attach set to false lets the grid supply the
            // layout params that the posted resize later edits.
            itemView = LayoutInflater.from(context).inflate(R.layout.mission_item, parent, false);
        } else {
            itemView = convertView;
        }

        final Holder holder;
        // A fresh cell has no tag yet, so a new holder is made. Recycled cells carry the holder
        // stored below.
        if (itemView.getTag() == null) {
            holder = new Holder();
        } else {
            holder = ((Holder) itemView.getTag());
        }

        holder.labelView = (TextView) itemView.findViewById(R.id.mission_item_label);
        holder.backgroundView = itemView.findViewById(R.id.mission_item_background);
        holder.bigRedPointTextView = (TextView) itemView.findViewById(R.id.mission_item_big_red_point);
        holder.smallRedPointView = (ImageView) itemView.findViewById(R.id.mission_item_small_red_point);
        itemView.setTag(holder);

        holder.labelView.setText(item.label);
        // Draws the icon above the label text as a top compound drawable at its intrinsic size.
        holder.labelView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(item.icon), null, null);

        // Badge rule: a count of 0 or less hides both badges. A positive count on a consult or
        // rush order tile shows the number, e.g. 5; on any other tile it shows only the small dot.
        // Every branch sets both views, so a recycled cell never keeps a stale badge.
        if (item.redPoint > 0) {
            if (item.jumpTo == ConsultOrderMissionListActivity.class || item.jumpTo == RushOrderMissionListActivity.class) {
                holder.bigRedPointTextView.setText(Integer.toString(item.redPoint));
                holder.bigRedPointTextView.setVisibility(View.VISIBLE);
                holder.smallRedPointView.setVisibility(View.INVISIBLE);
            } else {
                holder.bigRedPointTextView.setVisibility(View.INVISIBLE);
                holder.smallRedPointView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.bigRedPointTextView.setVisibility(View.INVISIBLE);
            holder.smallRedPointView.setVisibility(View.INVISIBLE);
        }

        holder.backgroundView.setBackgroundDrawable(context.getResources().getDrawable(item.background));

        // Size the cell and its background relative to the measured width once laid out.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the measured width is known. A 200 px cell becomes 200
                // by 180 and its background 160 by 160, with the int cast dropping any fraction.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemView.getMeasuredWidth();
                params.height = (int) (itemView.getMeasuredWidth() * 0.9);
                itemView.setLayoutParams(params);

                params = holder.backgroundView.getLayoutParams();
                params.width = (int) (itemView.getMeasuredWidth() * 0.8);
                params.height = (int) (itemView.getMeasuredWidth() * 0.8);
                holder.backgroundView.setLayoutParams(params);
            }
        });
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same position-to-tile mapping as getView and starts the tile's activity from
        // the adapter's context with no extras.
        MissionListFragment.MissionItem item = getItem(position);
        Intent intent = new Intent(context, item.jumpTo);
        context.startActivity(intent);
    }

    /**
     * Caches a cell's four child views under the cell's tag.
     */
    private static class Holder {
        private TextView labelView;
        private View backgroundView;
        private TextView bigRedPointTextView;
        private ImageView smallRedPointView;
    }

}
