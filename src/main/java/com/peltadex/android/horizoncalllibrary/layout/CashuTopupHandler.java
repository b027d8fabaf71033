/*
 * Handler that displays each top-up result, which arrives as a String message object, through
 * CashuTopupActivity.showMessage.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CashuTopupHandler extends Handler {
	CashuTopupHandler(final Looper l) {
		super(l);
	}

	@Override
	public void handleMessage(final Message msg) {
		final String cashuTopupResult = (String) msg.obj;
		CashuTopupActivity.showMessage(cashuTopupResult);
	}
}
