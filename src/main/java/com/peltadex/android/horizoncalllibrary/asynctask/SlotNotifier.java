/*
 * Runnable that sends Opcodes.Ten offset by the slot id, with CallTask.quality, over the owner's
 * transport; for example, id 2 gives Ten + 2.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.account.Opcodes;

class SlotNotifier implements Runnable {

	final CallTask owner;
	final int slot;
	SlotNotifier(CallTask owner, int id){
		this.owner = owner;
		this.slot = id;
	}
	
	@Override
	public void run() {
		owner.engine.getTransport().sendCommand(Opcodes.Ten + slot, CallTask.quality);
	}	
}
