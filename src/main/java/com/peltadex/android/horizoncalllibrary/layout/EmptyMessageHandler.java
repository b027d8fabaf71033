/*
 * Handler on the given looper whose handleMessage ignores every message; Runnables posted to it
 * still run on that looper.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EmptyMessageHandler extends Handler {

	EmptyMessageHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
