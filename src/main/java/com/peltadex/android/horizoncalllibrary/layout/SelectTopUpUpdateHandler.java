/*
 * Runs on the looper given at construction and updates the static views of SelectTopUpActivity, so
 * other threads can post to it instead of touching those views.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

/**
 * Refreshes the balance and, when the message carries one, the credit expiry shown on the top-up
 * choice screen.
 */
final class SelectTopUpUpdateHandler extends Handler {

	SelectTopUpUpdateHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// While the screen's balance view is unset, the whole message is dropped and the expiry is
		// not shown either.
		if (SelectTopUpActivity.balanceText == null)
			return;
		SelectTopUpActivity.balanceText.setText(CallSignaling.userAccount.getBalanceText());
		// Any obj that is not a String leaves the expiry views exactly as they were; only the
		// balance is refreshed.
		if (msg.obj instanceof String) {
			// The value gets a leading space because it follows the prepend label.
			SelectTopUpActivity.creditExpiryText.setText(" " + msg.obj);
			SelectTopUpActivity.creditExpiryText.setVisibility(View.VISIBLE);
			SelectTopUpActivity.creditExpiryPrependText.setVisibility(View.VISIBLE);
		}
	}
}
