package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Reloads the app users into the group creation screen, using the current filter text, on every
 * message.
 */
final class GroupHandler extends Handler {
	GroupHandler(final Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(final Message msg) {
		CreateGroupActivity.loadAppUsers(CreateGroupActivity.getActivity(), CreateGroupActivity.filterText);
	}
}
