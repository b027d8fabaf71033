/*
 * Restores the row background color on the view held by a DelayedResetTask; it is posted to the UI
 * thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ResetBackgroundRunnable implements Runnable {

	final DelayedResetTask task;
	
	ResetBackgroundRunnable(DelayedResetTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.view.setBackgroundColor(ConferenceAddContactActivity.rowBackgroundColor);
	}

}
