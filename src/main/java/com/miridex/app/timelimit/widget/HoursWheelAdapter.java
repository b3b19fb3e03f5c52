/*
 * Supplies a wheel widget with hour values from a list the caller sets, showing each with at least
 * two digits. setData swaps in a new list and fires an invalidation event so the wheel reads count
 * and text again. getItemsCount and getItemValue both read that one list, and getItemText formats
 * what getItemValue returns.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HoursWheelAdapter extends AbstractWheelTextAdapter {

	private List<Integer> mHoursList = new ArrayList<Integer>();

	public HoursWheelAdapter(Context context) {
		super(context);

	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
	 * the wheel. A null list is accepted and counts as empty.
	 */
	public void setData(List<Integer> hours) {
		mHoursList = hours;
		notifyDataInvalidatedEvent();
	}

	public List<Integer> getData() {
		return mHoursList;
	}

	public HoursWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public HoursWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context);
	}

	/**
	 * An index outside 0 to count minus 1 gives 0 instead of throwing. For example, index 5 on a
	 * three-item list returns 0.
	 */
	public int getItemValue(int index) {
		Integer value = 0;
		if (index >= 0 && index < getItemsCount()) {
			value = mHoursList.get(index);
		}
		return value;
	}

	@Override
	public CharSequence getItemText(int index) {
		return intToString(getItemValue(index));
	}

	/**
	 * Pads single digits with a leading zero: 7 becomes "07", while 12 stays "12".
	 */
	private String intToString(int value) {
		String result;
		if (value < 10) {
			result = "0" + value;
		} else {
			result = "" + value;
		}
		return result;
	}

	@Override
	public int getItemsCount() {
		return mHoursList == null ? 0 : mHoursList.size();
	}

}
