/*
 * Starts the given activity class from the context with an otherwise empty intent.
 */
package com.miridex.app.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static void to(Context context, Class<?> target) {
        context.startActivity(new Intent(context, target));
    }
}
