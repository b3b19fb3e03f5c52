/*
 * Builds wheel item views from texts that subclasses supply by index, reusing a passed-in view
 * when there is one and inflating or creating one otherwise. The item layout and the id of its
 * text view are optional: when both are left at 0, the item is a bare TextView. Observers
 * registered here learn of data changes when a subclass calls notifyDataInvalidatedEvent.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose items are texts, shown in the item layout's text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    /**
     * A value of 0 means no layout, and newView then creates a plain TextView.
     */
    private int itemResourceId;
    /**
     * A value of 0 means the item view itself is the TextView; otherwise the id must name a
     * TextView in the item layout.
     */
    private int itemTextResourceId;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        // An index outside 0 to getItemsCount() - 1 shows empty text instead of calling
        // getItemText.
        textView(view).setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        textView(view).setText("");
        return view;
    }

    private View newView(ViewGroup parent) {
        if (itemResourceId == 0) {
            return new TextView(context);
        }
        return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
    }

    private TextView textView(View view) {
        return (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataInvalidatedEvent() {
        // Iterates over a copy so that an observer may unregister itself during the callback.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onInvalidated();
        }
    }
}
