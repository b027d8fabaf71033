/*
 * Runs on the UI thread after a payout request. It closes the wait dialog through the worker's
 * owner and shows the message in an OkDialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class PayoutResultRunnable implements Runnable
{
	final MynerPayoutCallable owner;
	final String message;
	PayoutResultRunnable(MynerPayoutCallable owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() 
	{
		this.owner.owner.dialog.close();
		new OkDialog(this.owner.activity, null, this.message).show();
	}
}
