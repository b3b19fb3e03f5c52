package com.miridex.app.timelimit.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Parses a push window "HH:mm-HH:mm" into wheel entries; malformed text throws on parse or array
 * index.
 */
public class PushTimeUtil {

    /**
     * Returns every hour from start to end inclusive, e.g. "09:30-11:15" gives [9, 10, 11]; null
     * on empty input.
     */
    public static ArrayList<Integer> getHourList(String time) {

        if (TextUtils.isEmpty(time)) {

            return null;
        }
        String[] timeArray = time.split("-");
        if (timeArray != null) {

            ArrayList<Integer> tempHours = new ArrayList();
            int num1 = Integer.parseInt(timeArray[0].split(":")[0]);
            int num2 = Integer.parseInt(timeArray[1].split(":")[0]);
            // If the end hour is below the start hour the list is empty, so no window crosses
            // midnight.
            for (int i = num1; i <= num2; i++) {

                tempHours.add(i);
            }
            return tempHours;
        }

        return null;
    }

    /**
     * Minutes valid within the given hour of the window; null when the hour is outside it.
     */
    public static ArrayList<Integer> getMinListByHour(String time, int hour) {

        if (TextUtils.isEmpty(time)) {

            return null;
        }

        String[] timeArray = time.split("-");
        int hour1 = Integer.parseInt(timeArray[0].split(":")[0]);
        int min1 = Integer.parseInt(timeArray[0].split(":")[1]);
        int hour2 = Integer.parseInt(timeArray[1].split(":")[0]);
        int min2 = Integer.parseInt(timeArray[1].split(":")[1]);

        if (hour < hour1 || hour > hour2) {

            return null;
        }
        // 综合时间
        ArrayList<Integer> mins = new ArrayList();

        // 只有一个时间
        if ( hour == hour1 && hour == hour2) {

            for (int i = min1; i <= min2; i++) {

                mins.add(i);
            }

        } else if ( hour > hour1 && hour < hour2 ) {

            // 两时间之间
            for (int i = 0; i <= 59; i++) {

                mins.add(i);
            }

        } else if ( hour == hour2 && hour > hour1 ) {

            for (int i = 0; i <= min2; i++) {

                mins.add(i);
            }

        } else if ( hour == hour1 && hour < hour2 ) {

            for (int i = min1; i <= 59; i++) {

                mins.add(i);
            }

        } else {

            return null;
        }

        return mins;
    }

    /**
     * Minutes for the first hour of the window, used to fill the minute wheel before any hour
     * scroll.
     */
    public static ArrayList<Integer> getFirstMin(String time) {

        if (TextUtils.isEmpty(time)) {

            return null;
        }

        String[] timeArray = time.split("-");
        int hour1 = Integer.parseInt(timeArray[0].split(":")[0]);

        return PushTimeUtil.getMinListByHour(time, hour1);
    }

}
