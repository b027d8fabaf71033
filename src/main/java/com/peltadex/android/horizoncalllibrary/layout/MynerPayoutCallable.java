/*
 * Worker submitted by MynerPayoutDialog. It sends a RequestMynerPayout request for the address and
 * posts PayoutResultRunnable to the UI thread with either the server's message or the
 * failed-request text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

class MynerPayoutCallable implements Callable
{
	final MynerPayoutDialog owner;
	final MynerMainActivity mainActivity;
	final String address;
	final Activity activity;

	MynerPayoutCallable(MynerPayoutDialog owner, MynerMainActivity mainActivity, String address, Activity activity)
	{
		this.owner = owner;
		this.mainActivity = mainActivity;
		this.address = address;
		this.activity = activity;
	}

	/**
	 * For example, a reply of four or more lines yields its fourth line, while three lines or no
	 * reply yield the default text. Once send returns, a result is posted either way, so the wait
	 * dialog is closed.
	 */
	public Integer requestPayout()
	{
		SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(
				RequestType.RequestMynerPayout, 
				this.address);

		request.send();
		// Default text, used when there is no response or too few values.
		String message = owner.mainActivity.getString(StringResourceIds.Text_PayoutRequestFailed);
		if ((request.getResponse() != null)
				&& (request.getResponse().getLines() != null)
				&& (request.getResponse().getLines().size() > 3))
		{
			// The server's message is the fourth value.
			message = (String) request.getResponse().getLines().get(3);
		}

		activity.runOnUiThread(new PayoutResultRunnable(this, message));

		return 0;
	}

	@Override
	public Object call() 
	{
		return requestPayout();
	}


}
