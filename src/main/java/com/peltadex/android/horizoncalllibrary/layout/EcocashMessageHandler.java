/*
 * Shows a dialog for each message on the looper this handler was built with; message.obj must be a
 * String or the cast fails.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EcocashMessageHandler extends Handler {

	EcocashMessageHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public void handleMessage(Message message) {
		EcocashTopupActivity.showDialog((String) message.obj);
	}
}
