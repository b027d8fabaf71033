/*
 * Wait dialog that submits a payout request for the given address as soon as it is constructed. It
 * cancels the request if it is closed before the request finishes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.WaitDialog;

import java.util.concurrent.Future;

public class MynerPayoutDialog extends WaitDialog
{
	final MynerMainActivity mainActivity;
	Future payoutFuture;
	/**
	 * Field initializers run after super() and before the submit in the constructor, so the worker
	 * always finds dialog set.
	 */
	WaitDialog dialog = this;

	public MynerPayoutDialog(MynerMainActivity mainActivity, Activity activity, String message, String address) 
	{
		super(activity, null, message);
		this.mainActivity = mainActivity;
		payoutFuture = mainActivity.executor.submit(new MynerPayoutCallable(this, mainActivity, address, activity));
	}
	
	@Override
	public void close()
	{
		if (!payoutFuture.isDone())
			payoutFuture.cancel(true);
		
		super.close();
	}
	
}
