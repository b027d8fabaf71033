/*
 * Wait dialog that starts mining work as soon as it is constructed. It cancels that work with
 * interruption if it is closed before the work ends.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.WaitDialog;

import java.util.concurrent.Future;

public class MynerMiningDialog extends WaitDialog
{
	final MynerMainActivity mainActivity;
	Future miningFuture;
	int mode = 1;
	WaitDialog dialog;
	public MynerMiningDialog(MynerMainActivity mainActivity, Activity activity, String message, Boolean showAllowPrompt) 
	{
		super(activity, null, message);
		this.mainActivity = mainActivity;
		// Unboxing happens here, so a null showAllowPrompt throws.
		if (!showAllowPrompt)
			mode = 0;
		
		// dialog is set before the submit below, so the worker's UI update can reach it.
		dialog = this;
		miningFuture = mainActivity.executor.submit(new MynerMiningCallable(this, mainActivity, activity, showAllowPrompt));

	}
	
	@Override
	public void close()
	{
		if (!miningFuture.isDone())
			miningFuture.cancel(true);
		
		super.close();
	}
	

}
