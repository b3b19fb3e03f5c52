/*
 * Works like the hours adapter: it holds a caller-set list of minute values, invalidates the wheel
 * on setData, and formats each value from getItemValue as two digits.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter for a list of minute values, shown with two digits.
 * 
 */
public class MinsWheelAdapter extends AbstractWheelTextAdapter {

	private List<Integer> mMinsData = new ArrayList<Integer>();

	public MinsWheelAdapter(Context context) {
		super(context);
	}

	public void setData(List<Integer> mins) {
		mMinsData = mins;
		notifyDataInvalidatedEvent();
	}

	public List<Integer> getData() {
		return mMinsData;
	}

	/**
	 * Returns 0 for any index outside the list, including any index while the list is null or
	 * empty.
	 */
	public int getItemValue(int index) {
		Integer value = 0;
		if (index >= 0 && index < getItemsCount()) {
			value = mMinsData.get(index);
		}
		return value;
	}

	@Override
	public CharSequence getItemText(int index) {
		return intToString(getItemValue(index));
	}

	/**
	 * 5 becomes "05" and 30 stays "30".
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
		return mMinsData == null ? 0 : mMinsData.size();
	}
}
