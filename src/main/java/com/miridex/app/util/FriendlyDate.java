/*
 * Picks a phrase by how much time has passed since the moment. Under a day it uses elapsed minutes
 * and hours, then whole days counted back from today's midnight, and from 7 days on a formatted
 * date.
 */
package com.miridex.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A moment as people say it: 刚刚, N分钟前, N小时前, 昨天, N天前, else the date.
 */
public class FriendlyDate {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final long millis;

    public FriendlyDate(long millis) {
        this.millis = millis;
    }

    /**
     * @param withTime whether an older moment also shows its time of day
     */
    public String toFriendlyDate(boolean withTime) {
        // A moment in the future gives a negative value and so returns 刚刚.
        long passed = System.currentTimeMillis() - millis;
        if (passed < MINUTE) {
            return "刚刚";
        }
        if (passed < HOUR) {
            return passed / MINUTE + "分钟前";
        }
        if (passed < DAY) {
            return passed / HOUR + "小时前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Counts back from midnight: at 10:00, a moment 25 hours back is 15 hours before midnight,
        // so 0 + 1 = 1 gives 昨天; a moment 35 hours back is 25 hours before midnight, so 1 + 1 = 2
        // gives 2天前.
        int days = (int) ((today.getTimeInMillis() - millis) / DAY) + 1;
        if (days == 1) {
            return "昨天";
        }
        if (days < 7) {
            return days + "天前";
        }
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.getDefault())
                .format(new Date(millis));
    }
}
