/*
 * Shows three rows from a WheelViewAdapter and rebuilds them from scratch whenever the current
 * item, the adapter, the cyclic flag or the data changes. The middle row is the current item and
 * is tinted; neighbours outside the range show the adapter's empty item unless the wheel is
 * cyclic, in which case the indices wrap. setCurrentItem is the one path for selection changes
 * from taps, drags and data updates, and it notifies the changing listeners with the old and new
 * index.
 */
package com.miridex.app.timelimit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the current item in the middle between its neighbours. Dragging moves it by
 * one item a row's height; tapping a neighbour selects it.
 */
public class WheelView extends LinearLayout {

    /**
     * Must stay odd so that one row sits in the middle; row offsets run from -VISIBLE_ITEMS/2 to
     * +VISIBLE_ITEMS/2.
     */
    private static final int VISIBLE_ITEMS = 3;

    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private float downY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * On any data change the current item is clamped into the new range, so 7 with 5 items becomes
     * 4. The rows are rebuilt even when the index did not move.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            setCurrentItem(Math.max(0, Math.min(currentItem, getItemsCount() - 1)));
            rebuild();
        }

        @Override
        public void onChanged() {
            onInvalidated();
        }
    };

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // An index out of range is ignored on a plain wheel and wrapped on a cyclic one: -1 with 5
        // items gives (-1 % 5 + 5) % 5 = 4.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = getItemsCount();
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // With 3 rows, i = 0, 1 and 2 map to currentItem - 1, currentItem and currentItem + 1.
            int index = currentItem + i - VISIBLE_ITEMS / 2;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            View item = index >= 0 && index < count ? adapter.getItem(index, null, this)
                    : adapter.getEmptyItem(null, this);
            item.setBackgroundColor(index == currentItem ? Color.parseColor("#E3F2FD") : Color.TRANSPARENT);
            final int offset = i - VISIBLE_ITEMS / 2;
            if (offset != 0) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads currentItem at click time; the rows are rebuilt on every change,
                        // so it matches the index this row was built for.
                        setCurrentItem(currentItem + offset);
                    }
                });
            }
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Takes the gesture over from the rows once the finger has moved more than half a row,
            // so a drag does not end as a tap on a row.
            return Math.abs(event.getY() - downY) > rowHeight() / 2f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An upward drag gives positive rows: 100 px up with 48 px rows rounds 2.08 to 2,
            // which moves two items forward.
            int rows = Math.round((downY - event.getY()) / rowHeight());
            setCurrentItem(currentItem + rows);
        }
        return true;
    }

    private float rowHeight() {
        // Falls back to 48 px before the first row has been laid out.
        return getChildCount() > 0 && getChildAt(0).getHeight() > 0 ? getChildAt(0).getHeight() : 48;
    }
}
