/*
 * Shows contact groups in a list, one row per DataObject: a title line and a container that gets
 * one child widget per contact entry. getView reuses each inflated row through a ViewHolder kept
 * in the view's tag. It then rebuilds the container's children from the item's info list on every
 * bind, picking the widget class from each entry's conType text.
 */
package com.miridex.app.timelimit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.timelimit.bean.ContactUsModel;
import com.miridex.app.timelimit.widget.ContactCopyView;
import com.miridex.app.timelimit.widget.ContactPhoneView;
import com.miridex.app.timelimit.widget.ContactTelView;

import java.util.List;

public class ContactUsAdapter extends ArrayAdapter<ContactUsModel.DataObject> {
    private List<ContactUsModel.DataObject> dataList;
    private Context context;
    private int resource;

    /**
     * The resource layout is inflated once for each new row, and objects is the backing list that
     * ArrayAdapter's getItem reads from.
     */
    public ContactUsAdapter(Context context, int resource, List<ContactUsModel.DataObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.dataList = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The separator is hidden on the first row and shown on all others, so it sits between
        // rows rather than above the list.
        if (position == 0) {
            holder.splitLine.setVisibility(View.GONE);
        } else {
            holder.splitLine.setVisibility(View.VISIBLE);
        }

        ContactUsModel.DataObject model = getItem(position);
        // A null conName prints as an empty string; e.g. type "A" with a null name gives "A:  ".
        holder.titleName.setText(model.type + ":  " + (model.conName == null ? "" : model.conName));
        // A recycled row still holds the previous item's child widgets, so without this clear its
        // entries would pile up under the new ones.
        holder.llInfo.removeAllViews();
        if (model.info != null) {
            for (ContactUsModel.InfoObject info : model.info) {
                // Entries with a null conType get no widget. The phone check runs first, so a
                // conType containing both marker strings becomes a ContactPhoneView; one matching
                // neither becomes a ContactCopyView.
                if (info.conType != null) {
                    if (info.conType.contains("手机")) {
                        ContactPhoneView contactPhoneView = new ContactPhoneView(context);
                        contactPhoneView.setData(info);
                        holder.llInfo.addView(contactPhoneView);
                    } else if (info.conType.contains("座机")) {
                        ContactTelView contactTelView = new ContactTelView(context);
                        contactTelView.setData(info);
                        holder.llInfo.addView(contactTelView);
                    } else {
                        ContactCopyView contactCopyView = new ContactCopyView(context);
                        contactCopyView.setData(info);
                        holder.llInfo.addView(contactCopyView);
                    }
                }
            }
        }
        return convertView;
    }


    static class ViewHolder {
        TextView titleName;
        LinearLayout llInfo;
        View splitLine;

        public ViewHolder(View view) {
            llInfo = (LinearLayout) view.findViewById(R.id.ll_contact_info);
            splitLine = view.findViewById(R.id.split);
            titleName = (TextView) view.findViewById(R.id.title_name);
        }
    }
}
