/*
 * Runnable that calls CallActivity.startCallTask with both flags false each time it runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

final class CallStateUpdater implements Runnable {
	public void run() {
		CallActivity.startCallTask(false, false);
	}
}
