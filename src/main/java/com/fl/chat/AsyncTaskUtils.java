package com.fl.chat;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the thread pool, so several tasks run at once.
 */
public class AsyncTaskUtils {
	@SafeVarargs
	public static <P> void exe(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
