/*
 * TimerTask that runs the owner's updateUsage() on each scheduled run, on the Timer's thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {

	final CallTask owner;
	
	KeepAliveTask(CallTask owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.updateUsage();
	}	
}
