package com.utils;

import android.os.AsyncTask;

public class MyAsync {

	/**
	 * Runs the task on the shared pool, so several screens' loads don't wait on each other.
	 */
	public static void callAsync(AsyncTask<Void, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
