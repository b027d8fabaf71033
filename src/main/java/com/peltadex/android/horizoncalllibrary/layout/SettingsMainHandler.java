/*
 * Built with Handler's implicit no-argument constructor, it binds to the looper of the thread that
 * creates it. The null check covers messages that arrive while synchronizeButton is unset.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

/**
 * Stops the synchronize button's spin when a contact rebuild reports that it has finished; the
 * message content is ignored.
 */
final class SettingsMainHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (SettingsMainActivity.synchronizeButton != null)
			SettingsMainActivity.synchronizeButton.clearAnimation();
	}
}
