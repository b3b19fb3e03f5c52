package com.miridex.app.timelimit.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The interface Wheel adapter.
 */
public interface WheelViewAdapter {
	
	/**
	 * Gets items count.
	 *
	 * @return the items count
	 */
	int getItemsCount();
	
	/**
	 * Get an Item
	 * @param index Index of item
	 * @param convertView The view
	 * @param parent The parent
	 * @return The View
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets an empty item
	 * @param convertView the view to reuse if possible
	 * @param parent the parent view
	 * @return empty item
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
