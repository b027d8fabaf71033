/*
 * TimerTask that calls the owner's updateUsage() on every timer tick, on the Timer's own thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

	final CallTask owner;
	
	HeartbeatTask(CallTask owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateUsage();
	}
}
