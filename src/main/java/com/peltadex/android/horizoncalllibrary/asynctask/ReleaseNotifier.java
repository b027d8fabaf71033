/*
 * Runnable that sends Opcodes.TwoHundredFiftyFour with CallTask.quality over the owner engine's
 * transport each time it runs.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.account.Opcodes;

class ReleaseNotifier implements Runnable {

	final CallTask owner;
	ReleaseNotifier(CallTask owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.engine.getTransport().sendCommand(Opcodes.TwoHundredFiftyFour, CallTask.quality);
	}	
}
