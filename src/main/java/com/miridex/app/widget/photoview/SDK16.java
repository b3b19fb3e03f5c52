/*
 * Wraps View.postOnAnimation, which runs the Runnable on the next animation frame and needs API
 * 16.
 */
package com.miridex.app.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable run) {
		view.postOnAnimation(run);
	}
}
