/*
 * Holds the envelope and payload of a new item. When run, it asks SettingsFragment and then
 * SettingsMainActivity to refresh their badges through static calls, so no screen instance is
 * needed.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.layout.SettingsMainActivity;
import com.peltadex.android.horizoncalllibrary.message.NewItemPayload;

/**
 * Runs on the UI thread after a new-item push has been stored, so the "new" badges on the
 * settings tab and the settings hub show the highlight.
 */
class NavigationRunnable implements Runnable {

	final MessageEnvelope envelope;
	final NewItemPayload payload;

	NavigationRunnable(MessageEnvelope envelope, NewItemPayload payload) {
		this.envelope = envelope;
		this.payload = payload;
	}

	@Override
	public void run() {
		SettingsFragment.updateNewItemBadges();
		SettingsMainActivity.updateBadges();
	}
}
