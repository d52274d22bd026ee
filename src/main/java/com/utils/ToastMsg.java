package com.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

	/**
	 * Shows msg; length 1 is a short toast, any other value a long one.
	 */
	public static void mToastMsg(Context context, String msg, int length) {
		Toast.makeText(context, msg, length == 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
