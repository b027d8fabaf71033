/*
 * Runnable that posts an empty message to the static uiHandler. The clock update then runs on that
 * handler's thread rather than the caller's.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class TimerTickRunnable implements Runnable {
	
	final QuickVoicemailActivity activity;

	TimerTickRunnable(QuickVoicemailActivity quickVoicemailActivity) {
		this.activity = quickVoicemailActivity;
	}

	@Override
	public void run() {
		// Tell the GUI thread to update the clock
        QuickVoicemailActivity.uiHandler.sendMessage(QuickVoicemailActivity.uiHandler.obtainMessage());
	}
	
}
