/*
 * Forwards to View.postOnAnimation, which exists only from API 16, so the Runnable runs on the
 * view's next animation frame.
 */
package com.fl.image.browse.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
