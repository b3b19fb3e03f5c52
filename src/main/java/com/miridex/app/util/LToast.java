/*
 * Shows short toasts through the application's context, so callers need no Context of their own.
 * showDebugToast shows only in debug builds.
 */
package com.miridex.app.util;

import android.widget.Toast;

import com.miridex.app.BuildConfig;
import com.miridex.app.LanjingApplication;

public class LToast {

    public static void showToast(String s) {
        Toast.makeText(LanjingApplication.getInstance().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    public static void showDebugToast(String s) {
        if (BuildConfig.DEBUG) {
            showToast(s);
        }
    }
}
