/*
 * Shows one contract as a list: a title row, a description row, a border row, then one key/value
 * row for each entry in the contract's items. It implements ListAdapter directly and keeps its own
 * DataSetObservable, so setContract can tell any registered list to re-query. The row kind depends
 * only on position. getItem, getItemViewType and getView therefore share one mapping: positions 0,
 * 1 and 2 are the header rows, and every later position is an item. Until setContract supplies a
 * contract with a non-null items list, getCount returns zero.
 */
package com.miridex.app.mission.contract.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.mission.contract.bean.ContractObject;

/**
 * @description 合同详情列表适配器
 */
public class ContractDetailAdapter implements ListAdapter {

    /**
     * Holds the observers that lists register through registerDataSetObserver; setContract fires
     * notifyChanged on it so those lists reload their count and rows.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    private Context context;

    /**
     * Null until setContract is called. getCount returns 0 while this or its items list is null,
     * so the list has no rows to ask for.
     */
    private ContractObject contract;

    public ContractDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        if (contract != null && contract.items != null) {
            // The three fixed header rows come before the items. For example, 4 items give 7 rows,
            // and positions 3 to 6 map to items 0 to 3.
            return contract.items.size() + 3;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return contract.title;
        } else if (position == 1) {
            return contract.desc;
        } else if (position == 2) {
            // The border row carries no data.
            return null;
        } else {
            // Subtracts the three header rows. For example, position 5 returns item 2.
            return contract.items.get(position - 3);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the contract changes; hasStableIds
        // reports false to match.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // ListView only passes back a convertView inflated for the same view type, so each case
        // can reuse it without checking which layout it holds.
        switch (getItemViewType(position)) {
            case 0:
                view = convertView;
                if (view == null) {
                    // The title layout's root is cast straight to TextView below, so that layout
                    // must be a bare TextView; the same holds for the description layout.
                    view = LayoutInflater.from(context).inflate(R.layout.activity_contract_detail_list_title, parent, false);
                }
                ((TextView) view).setText(contract.title);
                break;
            case 1:
                view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.activity_contract_detail_list_desc, parent, false);
                }
                ((TextView) view).setText(contract.desc);
                break;
            case 2:
                view = convertView;
                if (view == null) {
                    // The border row is static, and nothing is bound to it.
                    view = LayoutInflater.from(context).inflate(R.layout.activity_contract_detail_list_item_top_border, parent, false);
                }
                break;
            case 3:
                view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.activity_contract_detail_list_item, parent, false);
                }
                // The Holder cached in the view's tag keeps recycled rows from repeating the
                // findViewById lookups.
                Holder holder = (Holder) view.getTag();
                if (holder == null) {
                    holder = new Holder();
                    holder.keyTextView = (TextView) view.findViewById(R.id.contract_detail_list_item_key_text_view);
                    holder.valueTextView = (TextView) view.findViewById(R.id.contract_detail_list_item_value_text_view);
                    view.setTag(holder);
                }
                // Positions from 3 up always reach this case, and for them getItem returns an
                // Item.
                ContractObject.Item item = (ContractObject.Item) getItem(position);
                holder.keyTextView.setText(item.key);
                holder.valueTextView.setText(item.value);
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Follows the same mapping as getItem, so every position past 2 gets type 3.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are four types: title, desc, border and item. The count must exceed the largest
        // type returned by getItemViewType.
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Replaces the contract and notifies observers at once. Passing null empties the list.
     */
    public void setContract(ContractObject contract) {
        this.contract = contract;
        dataSetObservable.notifyChanged();
    }

    /**
     * Holds the two text views, found once for each inflated item row.
     */
    private static final class Holder {
        private TextView keyTextView;
        private TextView valueTextView;
    }
}
