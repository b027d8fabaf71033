/*
 * Posts an empty Message to NewRegisterActivity.messageHandler when run; RegisterCodeFragment runs
 * it from a scheduler thread, and the Handler delivers the message to its own thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;

class TimerStartRunnable implements Runnable
{
	final RegisterCodeFragment owner;

	TimerStartRunnable(RegisterCodeFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void run()
	{
		NewRegisterActivity.messageHandler.sendMessage(Message.obtain());
	}
}
