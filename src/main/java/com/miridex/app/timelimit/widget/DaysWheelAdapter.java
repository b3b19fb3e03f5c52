/*
 * Wheel adapter over a list of day labels: each label is shown as the item text, and an item's
 * value is its own index.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;

import java.util.ArrayList;

public class DaysWheelAdapter extends AbstractWheelTextAdapter {

    private ArrayList<String> mDaysDataStr;

    public void setData(ArrayList<String> data) {

        mDaysDataStr = data;
    }

    public DaysWheelAdapter(Context context) {

        super(context);
    }

    public int getItemValue(int index) {

        return index;
    }

    @Override
    public CharSequence getItemText(int index) {

        return mDaysDataStr.get(index);
    }

    @Override
    public int getItemsCount() {

        // A null list reports zero items. getItemText has no such guard and needs setData to have
        // been called.
        return mDaysDataStr == null ? 0 : mDaysDataStr.size();
    }
}
