/*
 * Runnable that stops the call tone through CallTask.stopTone() each time it runs.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

class CleanupRunner implements Runnable {

	final CallTask owner;
	
	CleanupRunner(CallTask owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {		
		CallTask.stopTone();
	}	
}
