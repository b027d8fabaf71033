/*
 * Runnable that sends the stored level as both arguments of sendCommand when the owner's engine
 * has a transport, and otherwise does nothing.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

class LevelNotifier implements Runnable {

	final CallTask owner;
	final int level;
	LevelNotifier(CallTask owner, int level){
		this.owner = owner;
		this.level = level;
	}
	
	@Override
	public void run() {
		if (owner.engine.getTransport() != null)
		{
			owner.engine.getTransport().sendCommand(level, level);		
		}
	}	
}
