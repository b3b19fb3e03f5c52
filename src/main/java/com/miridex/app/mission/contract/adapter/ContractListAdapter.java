/*
 * Lists contracts by title and creation time, and opens ContractDetailActivity for the clicked
 * contract. When the list is null or empty, the adapter shows no rows while loadingDone is false.
 * Once loadingDone is true, it shows a single full-height no-data row instead. The setters do not
 * notify observers, so a caller changes the data and then calls notifyDataSetChanged itself. The
 * same object also serves as the list's item-click listener.
 */
package com.miridex.app.mission.contract.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.mission.contract.ContractDetailActivity;
import com.miridex.app.mission.contract.bean.ContractObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @description 合同列表适配器
 */
public class ContractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private List<ContractObject> contracts;

    private Context context;

    /**
     * This only matters when contracts is null or empty. It chooses between zero rows and one
     * placeholder row.
     */
    private boolean loadingDone = false;

    public ContractListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (contracts != null && contracts.size() != 0) {
            return contracts.size();
        } else {
            // For example, a null list with loadingDone set to true gives 1 row, the placeholder.
            return loadingDone ? 1 : 0;
        }
    }

    @Override
    public ContractObject getItem(int position) {
        // Positions past the end return null. This includes position 0 on an empty list, where 0 >
        // -1.
        if (contracts == null || position > contracts.size() - 1) {
            return null;
        } else {
            return contracts.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position. When the list is empty, every
        // row is the placeholder (type 0); otherwise every row is a contract row (type 1).
        return (contracts == null || contracts.size() == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) == 0) {
            // The placeholder is inflated fresh each time rather than recycled. It is given the
            // parent's current height so it fills the list area.
            view = LayoutInflater.from(context).inflate(R.layout.list_view_no_data_item_view, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = parent.getHeight();
            view.setLayoutParams(layoutParams);
        } else {
            view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.contract_list_item, parent, false);
            }
            // The Holder stored in the tag spares a recycled row the findViewById calls.
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder();
                holder.titleTextView = (TextView) view.findViewById(R.id.contract_list_item_title_text_view);
                holder.timestampTextView = (TextView) view.findViewById(R.id.contract_list_item_timestamp_text_view);
                view.setTag(holder);
            }
            ContractObject contract = getItem(position);
            holder.titleTextView.setText(contract.title);
            // ctime is in seconds, and multiplying by 1000 gives the milliseconds Date expects.
            // For example, ctime 60 becomes 60000 ms, which is formatted in the device's default
            // time zone.
            holder.timestampTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(contract.ctime * 1000)));
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions are offset by one against the contracts list.
        if (contracts == null || contracts.size() == 0) {
            // The placeholder row has no contract to open.
            return;
        }
        // If getItem returns null, as it does past the end of the list, nothing is opened.
        ContractObject contract = getItem(position - 1);
        if (contract != null) {
            Intent intent = new Intent(context, ContractDetailActivity.class);
            // The detail screen receives settle_id under the key "contract_id".
            intent.putExtra("contract_id", contract.settle_id);
            context.startActivity(intent);
        }
    }

    public List<ContractObject> getContracts() {
        // Returns the held list itself, so changes made through it show in the adapter.
        return contracts;
    }

    public void setLoadingDone(boolean loadingDone) {
        // Affects getCount only when the list is empty. Call notifyDataSetChanged afterwards for
        // the change to show.
        this.loadingDone = loadingDone;
    }

    public void setContracts(List<ContractObject> contracts) {
        // Does not notify observers. The list keeps its old rows until notifyDataSetChanged is
        // called.
        this.contracts = contracts;
    }

    private static class Holder {
        private TextView titleTextView;
        private TextView timestampTextView;
    }
}
