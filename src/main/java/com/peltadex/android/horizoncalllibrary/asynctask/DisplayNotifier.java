package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.account.Opcodes;

class DisplayNotifier implements Runnable {
	final CallTask owner;

	DisplayNotifier(CallTask owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.engine.getTransport() != null)
		{
			// The same hang-up (255, as the peer's hang-up arrives) is sent three times in a row.
			owner.engine.getTransport().sendCommand(Opcodes.TwoHundredFiftyFive, CallTask.quality);
			owner.engine.getTransport().sendCommand(Opcodes.TwoHundredFiftyFive, CallTask.quality);
			owner.engine.getTransport().sendCommand(Opcodes.TwoHundredFiftyFive, CallTask.quality);
		}
	}	
}
