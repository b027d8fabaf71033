/*
 * Runs on a scheduler thread and hands the background reset of its view over to the UI thread
 * through ResetBackgroundRunnable.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DelayedResetTask implements Runnable {
	final SideIndexTouchListener touchListener;
	final View view;
	
	DelayedResetTask(SideIndexTouchListener touchListener, View view) {
		this.touchListener = touchListener;
		this.view = view;
	}
	
	@Override
	public void run() {
		MainActivity.getInstance().runOnUiThread(new ResetBackgroundRunnable(this));
	}
}
