/*
 * Writes debug and error messages to the Android log under one fixed tag, only when
 * BuildConfig.DEBUG is true.
 */
package com.miridex.app.util;

import android.util.Log;

import com.miridex.app.BuildConfig;

public class LLog {

    private static final String TAG = "lanjing";

    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, msg);
        }
    }

}
