/*
 * AsyncTask base whose launch methods run the task on the shared THREAD_POOL_EXECUTOR on Honeycomb
 * and later, and through plain execute() before that. A RejectedExecutionException is logged
 * instead of thrown.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.concurrent.RejectedExecutionException;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final String logTag = SafeAsyncTask.class.getName();

	@SuppressLint("NewApi")
	public void executeSafely(final Params... params) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
			else {
				super.execute(params);
			}
		} catch (RejectedExecutionException e) {
			Session.logError(logTag, "Too Many Threads At Once.", e);
		}
	}

	/**
	 * Forwards to executeSafely, so a subclass that overrides executeSafely changes this path too.
	 */
	public void executeOnPool(final Params... params) {
		executeSafely(params);
	}
}
