package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.util.Date;

/**
 * Shows a connection error and resets the mining info, at most once every 10 seconds.
 */
class ConnectionErrorRunnable implements Runnable{
	final MynerMainActivity activity;
	ConnectionErrorRunnable(final MynerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The spinner is stopped even when the dialog is skipped.
		activity.swipeRefresh.setRefreshing(false);
		final Date now = new Date();
		// show the error at most once every 10 seconds
		if (UserSettingsStore.getLong(SettingKey.MynerErrorInternetConnectionTime) == 0 ||
				now.getTime() - UserSettingsStore.getLong(SettingKey.MynerErrorInternetConnectionTime) > 10000){
			activity.errorDialog.show();
			// The time is saved so the next error within 10 seconds is not shown.
			UserSettingsStore.setLong(SettingKey.MynerErrorInternetConnectionTime,now.getTime());
			activity.resetMiningInfo();
			activity.connectionErrorView.setVisibility(View.VISIBLE);
		}
	}
}
