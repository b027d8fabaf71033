/*
 * Handler on the given looper that ignores each message's contents and reloads contacts into the
 * current ConferenceAddUserActivity, using the shared static filter text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ConferenceAddUserHandler extends Handler {

	ConferenceAddUserHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		ConferenceAddUserActivity.loadContacts(ConferenceAddUserActivity.getInstance(),
		        ConferenceAddUserActivity.filterText);
	}
}
