package com.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WriteLogs {

	/**
	 * Appends the text, after the time, as one entry of the app's log file (files/logs.txt).
	 */
	public static void writeLogs(Context context, String text) {
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), "logs.txt"), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + ": " + text + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e("Error", e.toString());
		}
	}
}
