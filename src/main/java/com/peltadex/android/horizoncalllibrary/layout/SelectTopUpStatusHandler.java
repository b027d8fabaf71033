/*
 * Writes the status string carried in the message's object into the top-up screen's balance label,
 * so the looper must belong to the thread that owns the view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SelectTopUpStatusHandler extends Handler
{
	SelectTopUpStatusHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		String displayMessage = (String) msg.obj;
		SelectTopUpActivity.balanceText.setText(displayMessage);
	}
}
