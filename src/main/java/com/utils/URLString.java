package com.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app's web service lives and where it keeps its files.
 */
public class URLString {

	/**
	 * Base address of the web service, set by Login. Calls go to WebURL + "/svc", plain files
	 * (AVer.txt, com.txt, images) are fetched from under it.
	 */
	public static String WebURL = "";

	/**
	 * Folder of the downloaded images, hidden from gallery apps by its leading dot.
	 */
	public static String getImageHidePath(Context context) {
		return new File(context.getFilesDir(), ".images").getAbsolutePath();
	}

	/**
	 * Folder of the PDFs made for printing and sharing; made if missing.
	 */
	public static String getPrintPath(Context context) {
		File dir = context.getExternalFilesDir("Print");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "Print");
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Name of the call that tells whether only automatic billing is allowed (OnlyTrans).
	 */
	public static String onlyTrans() {
		return "sqlspGetOnlyTrans";
	}
}
