package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

/**
 * Refreshes the balance label from the shared charges object; the message content is ignored.
 */
final class SelectTopUpBalanceHandler extends Handler
{
	SelectTopUpBalanceHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Needs CallSignaling.userAccount set and the static label created, and must run on the
		// label's UI thread.
		SelectTopUpActivity.balanceText.setText(CallSignaling.userAccount.getBalanceText());
	}
}
