package com.utils;

import android.app.Activity;
import android.content.Intent;

public class MyIntent {

	/**
	 * Opens the screen of the given activity class.
	 */
	public static void Goto(Activity activity, Class<?> screen) {
		activity.startActivity(new Intent(activity, screen));
	}
}
