/*
 * Worker that MynerMiningDialog submits to the main activity's executor. It sends a CommandMyner
 * request carrying the dialog's mode, waits one second, and posts MynerMiningUiUpdate to the UI
 * thread, which closes the dialog and updates the screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

class MynerMiningCallable implements Callable
{
	final MynerMiningDialog owner;
	final MynerMainActivity mainActivity;
	final Activity activity;
	final Boolean showAllowPrompt;
	MynerMiningCallable(MynerMiningDialog owner, MynerMainActivity mainActivity, Activity activity, Boolean showAllowPrompt)
	{
		this.owner = owner;
		this.mainActivity = mainActivity;
		this.activity = activity;
		this.showAllowPrompt = showAllowPrompt;
	}
	
	/**
	 * The mode is 1 when the allow prompt is wanted and 0 otherwise, so it is sent as the string
	 * "1" or "0".
	 */
	public Integer
	mine() throws InterruptedException
	{
		SimpleGroupAdminRequest miningCommand = new SimpleGroupAdminRequest(
				RequestType.CommandMyner,
				String.valueOf(owner.mode));
		
			miningCommand.send();
			
			if ((miningCommand.getResponse() != null)
					&& (miningCommand.getResponse().getLines() != null)
					&& (miningCommand.getResponse().getLines().size() > 2)) {
				// The check proves at least three values, so index 2 is present.
				// The third value holds the status.
				String status = (String) miningCommand.getResponse().getLines().get(2);
			}
			
			// If the dialog's close cancels the future during this pause, the interrupt throws
			// InterruptedException here and the UI update is never posted.
			Thread.sleep(1000);

			activity.runOnUiThread(new MynerMiningUiUpdate(this));
		
		return 0;
	}

	@Override
	public Object call() throws InterruptedException {
		return mine();
	}


}
