package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.node.NodeRequest;

import java.util.Date;

/**
 * Refreshes balances at most every 5 seconds, and only while a node request is in progress.
 */
final class PeriodicCheckHandler extends Handler
{
	private long nextRunTime = 0;

	PeriodicCheckHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (nextRunTime == 0)
		{
			// One millisecond before now, so the first message always passes the time check.
			nextRunTime = (new Date().getTime() - 1);
		}

		long currentTime = new Date().getTime();

		if (currentTime > nextRunTime)
		{
			//Only check every 5 seconds
			//No point firing update balances if no node request at this point
			if (NodeRequest.isInRequest())
			{
				SettingsFragment.updateBalances();

				// The next run time moves on only after an update, so messages outside a request
				// are checked again at once.
				nextRunTime = currentTime + 5000;
			}
		}
	}
}
