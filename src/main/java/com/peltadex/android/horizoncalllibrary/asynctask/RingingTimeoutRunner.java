/*
 * Runnable that waits up to the RingingTimeout setting, in seconds, for a first result on the
 * ringing queue and does nothing if none arrives. Otherwise it publishes a ringing instruction and
 * may start a ringtone. It then keeps waiting while positive results arrive, and stops any tone it
 * started.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;

class RingingTimeoutRunner implements Runnable {

	final CallTask owner;
	final boolean autoAnswer;
	
	RingingTimeoutRunner(CallTask owner, CallTask ringingCallTask, BlockingQueue ringingQueue, boolean autoAnswer){
		this.owner = owner;
		this.target = ringingCallTask;
		this.queue = ringingQueue;
		
		this.autoAnswer = autoAnswer;
		// sharedTarget and ringQueue are the same objects as target and queue; run() reads only
		// these aliases.
		this.sharedTarget = target;
		
		this.ringQueue = queue;
	}
	
	final CallTask target;
	final BlockingQueue queue;
	final BlockingQueue<Integer> ringQueue;
	
	final CallTask sharedTarget;
	
	@Override
	public void run() {
		try
		{
			boolean busyRing = false;
			boolean phoneCallPending = false;
			int timeout = UserSettingsStore.getInt(SettingKey.RingingTimeout);
			Integer result = ringQueue.poll(timeout, TimeUnit.SECONDS);
			if (result != null)
			{
				sharedTarget.publish(new String[] { "InstructionSetRinging" });
				
				if ( result.intValue() >= 0)
				{
					// Example: a first result of 27 plays the busy ring and 5 the normal ring. A
					// result of -1 publishes ringing, plays nothing and skips the loop.
					busyRing = result.intValue() == 27;
					sharedTarget.playRingtone(autoAnswer, sharedTarget.autoRetry, busyRing);
					phoneCallPending = true;
				}
				try
				{
					while ((result != null) && (result.intValue() > 0))
					{
						result = ringQueue.poll(timeout, TimeUnit.SECONDS);
					}
				}
				finally
				{
					if (phoneCallPending == true) {
						CallTask.stopTone();
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			/* exit quietly */
			Thread.currentThread().interrupt();
		}
		
	}
}
