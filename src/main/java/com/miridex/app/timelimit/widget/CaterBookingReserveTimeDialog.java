/*
 * A bottom-anchored dialog that lets the user pick a day, an hour and a minute from three wheels
 * built from a push-time range string. The constructor stores the range and the visibility flags,
 * then builds the layout. The hour wheel is filled from PushTimeUtil.getHourList and the minute
 * wheel from getFirstMin, and each hour change recomputes the minute list for the chosen hour.
 * Confirm hands the selected day index, hour and minute to the date-time listener and closes the
 * dialog; cancel only closes it.
 */
package com.miridex.app.timelimit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.timelimit.util.PushTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CaterBookingReserveTimeDialog extends Dialog {

    private Activity mActivity = null;

    public static final boolean VISIBLE = true;
    public static final boolean GONE = false;

    private OnSelectDateTimeListener dateTimeListener;
    private OnSelectNowListener todayListener;
    /**
     * Fraction of the display width the dialog takes; 1.0 makes it span the full width.
     */
    private static final double SCALE = 1.0;

    private WheelView hoursWheelView = null;
    private WheelView minsWheelView = null;
    private WheelView dayWheelView = null;
    private MinsWheelAdapter minAdapter = null;
    private HoursWheelAdapter hourAdapter = null;
    private DaysWheelAdapter dayAdapter = null;
    private boolean dayShow = true;
    private boolean hourShow = true;
    private boolean minShow = true;

    /**
     * Range string in "HH:mm-HH:mm" form. Every wheel list is derived from it, so it has to be set
     * before init runs.
     */
    private String mPushTime = "";

    /**
     * Reparses the range, maps the hour wheel's new position to its hour and replaces the minute
     * data. For example, item 1 of "09:30-11:15" is hour 10, which gets minutes 0..59.
     */
    OnWheelChangedListener mHoursWheelViewChangedlistener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            int item = wheel.getCurrentItem();
            int hour = PushTimeUtil.getHourList(mPushTime).get(item);
            minAdapter.setData(PushTimeUtil.getMinListByHour(mPushTime, hour));
        }
    };

    /**
     * Sets the content view, then places the window at the bottom with wrap-content height and a
     * width of display width times SCALE, before the wheels are added to the inflated view.
     */
    private void init() {

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.caterbooking_reservation_datetime_layout, null);
        this.setContentView(view);

        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (display.getWidth() * SCALE);
        window.setAttributes(lp);

        initViewUseNew(view);
    }

    private void initViewUseNew(View view) {

        try {
            LinearLayout container = (LinearLayout) view.findViewById(R.id.caterbooking_wheel_container);
            // One LayoutParams object with weight 0.33 is shared by all three wheels, so each gets
            // the same weight in the container.
            LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            containerLp.weight = 0.33f;
            // init days wheel

            dayAdapter = new DaysWheelAdapter(mActivity);
            // The day wheel holds one entry, today's date as yyyy-MM-dd, so its only index is 0.
            ArrayList<String> days = new ArrayList<>();

            days.add(getDay());

            dayAdapter.setData(days);
            dayWheelView = new WheelView(mActivity);
            container.addView(dayWheelView, containerLp);

            dayWheelView.setViewAdapter(dayAdapter);
            dayWheelView.setVisibility(dayShow ? View.VISIBLE : View.GONE);
            dayAdapter.setItemResource(R.layout.caterbooking_wheel_text_item);
            dayAdapter.setItemTextResource(R.id.caterbooking_reservation_wheelview_text);

            dayWheelView.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    wheel.getCurrentItem();
                }
            });

            // init hour wheel
            hoursWheelView = new WheelView(mActivity);
            container.addView(hoursWheelView, containerLp);
            hourAdapter = new HoursWheelAdapter(mActivity);
            // Hours come straight from the range, for example [9, 10, 11] for "09:30-11:15"; an
            // empty range gives null.
            ArrayList<Integer> hours = PushTimeUtil.getHourList(mPushTime);
            hourAdapter.setData(hours);
            hourAdapter.setItemResource(R.layout.caterbooking_wheel_text_item);
            hourAdapter.setItemTextResource(R.id.caterbooking_reservation_wheelview_text);
            hoursWheelView.setViewAdapter(hourAdapter);
            hoursWheelView.setVisibility(hourShow ? View.VISIBLE : View.GONE);
            hoursWheelView.setCyclic(false);
            // This listener is what keeps the minute wheel in step with the selected hour.
            hoursWheelView.addChangingListener(mHoursWheelViewChangedlistener);

            // init minute wheel
            minsWheelView = new WheelView(mActivity);
            container.addView(minsWheelView, containerLp);
            minsWheelView.setCurrentItem(0);
            // Seeded with the start hour's minutes (30..59 in the example) to match the hour
            // wheel's first entry before the user turns it.
            ArrayList<Integer> mins = PushTimeUtil.getFirstMin(mPushTime);
            minAdapter = new MinsWheelAdapter(mActivity);
            minAdapter.setData(mins);
            minAdapter.setItemResource(R.layout.caterbooking_wheel_text_item);
            minAdapter.setItemTextResource(R.id.caterbooking_reservation_wheelview_text);
            minsWheelView.setViewAdapter(minAdapter);
            minsWheelView.setVisibility(minShow ? View.VISIBLE : View.GONE);
            minsWheelView.setCyclic(false);

            TextView okTextView = (TextView) view.findViewById(R.id.caterbooking_reservation_wheel_ok_textview);
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dateTimeListener != null) {

                        // The day value is the wheel index itself, because
                        // DaysWheelAdapter.getItemValue returns its argument. Hour and minute are
                        // read from their adapters at the current items.
                        int dayIndex = dayWheelView.getCurrentItem();
                        int day = dayAdapter.getItemValue(dayIndex);
                        int hour = hourAdapter.getItemValue(hoursWheelView.getCurrentItem());
                        int min = minAdapter.getItemValue(minsWheelView.getCurrentItem());
                        dateTimeListener.dateTimeSelected(day, hour, min);
                    }
                    // The dialog closes after confirm whether or not a listener was given.
                    CaterBookingReserveTimeDialog.this.dismiss();
                }
            });
            TextView cancelTextView = (TextView) view.findViewById(R.id.caterbooking_reservation_wheel_cancel_textview);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CaterBookingReserveTimeDialog.this.dismiss();
                }
            });

        } catch (Exception e) {

            // Any failure while building the wheels is printed and swallowed. The constructor
            // still completes, with whatever views were added before the failure.
            e.printStackTrace();
        }


    }

    /**
     * Fields are assigned before init because building the wheels reads mPushTime and the three
     * show flags; themeResId goes to the Dialog superclass.
     */
    public CaterBookingReserveTimeDialog(String pushTime, Activity context, OnSelectNowListener selectTodayListener,
                                         OnSelectDateTimeListener selectDateTimeListener, int themeResId, boolean dayshow, boolean hourshow, boolean minshow) {
        super(context, themeResId);
        this.mActivity = context;
        this.todayListener = selectTodayListener;
        this.dateTimeListener = selectDateTimeListener;
        this.dayShow = dayshow;
        this.hourShow = hourshow;
        this.minShow = minshow;
        this.mPushTime = pushTime;

        init();
    }

    public interface OnSelectNowListener {
        void selectNow(String currentDate, String selectDay, String selectTime);
    }

    /**
     * Receives the selected day index, hour and minute; with the single day entry, the index is 0.
     */
    public interface OnSelectDateTimeListener {
        void dateTimeSelected(int dayIndex, int selectHour, int selectMin);
    }

    /**
     * Formats the current time as yyyy-MM-dd using SimpleDateFormat's default time zone.
     */
    private String getDay() {

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date);
    }

}
