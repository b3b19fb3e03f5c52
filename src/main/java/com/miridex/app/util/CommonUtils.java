/*
 * Two static helpers: one opens the dialer with a number, and the other copies text to the
 * clipboard through the application context and shows a toast saying it was copied.
 */
package com.miridex.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miridex.app.LanjingApplication;

public class CommonUtils {

    /**
     * Opens the dialer with the number.
     */
    public static void call(Context context, String number) {
        // ACTION_DIAL only fills in the dialer, so the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Copies the text to the clipboard.
     */
    public static void copy(String text) {
        Context context = LanjingApplication.getInstance();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        LToast.showToast("已复制");
    }
}
