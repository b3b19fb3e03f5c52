package com.miridex.app.util;

public class DateUtils {

    /**
     * How long ago the moment was, e.g. "5分钟前".
     */
    public static String passedTime(long millis) {
        return new FriendlyDate(millis).toFriendlyDate(false);
    }
}
