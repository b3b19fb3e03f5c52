/*
 * Parses a time range in the form "HH:mm-HH:mm" into the hour and minute choices a picker can
 * offer. getHourList gives each hour from start to end inclusive, and getMinListByHour gives the
 * minutes allowed within one of those hours. getFirstMin gives the start hour's minutes, so a
 * minute column can be filled before any hour is picked.
 */
package com.miridex.app.timelimit.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class PushTimeUtil {

    /**
     * Example: "09:30-11:15" yields [9, 10, 11], and minutes are ignored. An empty or null string
     * returns null. Text without a "-" or with non-numeric hours throws while parsing.
     */
    public static ArrayList<Integer> getHourList(String time) {

        if (TextUtils.isEmpty(time)) {

            return null;
        }
        String[] timeArray = time.split("-");
        if (timeArray != null) {

            ArrayList<Integer> tempHours = new ArrayList<Integer>();
            int startHour = Integer.parseInt(timeArray[0].split(":")[0]);
            int endHour = Integer.parseInt(timeArray[1].split(":")[0]);
            for (int i = startHour; i <= endHour; i++) {

                tempHours.add(i);
            }
            return tempHours;
        }

        return null;
    }

    /**
     * Returns the selectable minutes of one hour in the range, both ends inclusive. For
     * "09:30-11:15", hour 9 gives 30..59, hour 10 gives 0..59 and hour 11 gives 0..15. For
     * "09:30-09:45", hour 9 gives 30..45.
     */
    public static ArrayList<Integer> getMinListByHour(String time, int hour) {

        if (TextUtils.isEmpty(time)) {

            return null;
        }

        String[] timeArray = time.split("-");
        int startHour = Integer.parseInt(timeArray[0].split(":")[0]);
        int startMin = Integer.parseInt(timeArray[0].split(":")[1]);
        int endHour = Integer.parseInt(timeArray[1].split(":")[0]);
        int endMin = Integer.parseInt(timeArray[1].split(":")[1]);

        // An hour outside the range yields null rather than an empty list, so callers have to
        // check for null.
        if (hour < startHour || hour > endHour) {

            return null;
        }
        // 综合时间
        ArrayList<Integer> mins = new ArrayList<Integer>();

        // 只有一个时间
        if ( hour == startHour && hour == endHour) {

            for (int i = startMin; i <= endMin; i++) {

                mins.add(i);
            }

        } else if ( hour > startHour && hour < endHour ) {

            // 两时间之间
            for (int i = 0; i <= 59; i++) {

                mins.add(i);
            }

        } else if ( hour == endHour && hour > startHour ) {

            for (int i = 0; i <= endMin; i++) {

                mins.add(i);
            }

        } else if ( hour == startHour && hour < endHour ) {

            for (int i = startMin; i <= 59; i++) {

                mins.add(i);
            }

        } else {

            return null;
        }

        return mins;
    }

    /**
     * Same as getMinListByHour with the range's start hour; for example, "09:30-11:15" gives
     * 30..59.
     */
    public static ArrayList<Integer> getFirstMin(String time) {

        if (TextUtils.isEmpty(time)) {

            return null;
        }

        String[] timeArray = time.split("-");
        int startHour = Integer.parseInt(timeArray[0].split(":")[0]);

        return PushTimeUtil.getMinListByHour(time, startHour);
    }

}
