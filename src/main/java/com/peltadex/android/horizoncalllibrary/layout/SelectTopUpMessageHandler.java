/*
 * Shows the top-up screen's error dialog on the looper's thread, with the message's object cast to
 * a String as the error text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SelectTopUpMessageHandler extends Handler
{
	SelectTopUpMessageHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		SelectTopUpActivity.showErrorDialog((String) msg.obj);
	}
}
