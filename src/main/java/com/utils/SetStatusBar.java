/*
 * Colours an activity's status bar with a colour resource, resolved through ContextCompat.
 */
package com.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class SetStatusBar {

	/**
	 * Colours the status bar with the colour resource colorId.
	 */
	public static void set(Activity activity, int colorId) {
		Window window = activity.getWindow();
		// Without this flag the window does not draw the status bar background, so the colour set
		// next would not show.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
	}
}
