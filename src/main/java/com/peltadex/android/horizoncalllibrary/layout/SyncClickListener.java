/*
 * Starts a full sync on click. It clears the registration-refresh-completed flag, puts the
 * registration task into sync mode, then starts registration.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

class SyncClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	SyncClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		//Do a full sync
		UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);

		// Set before startRegistration, so the mode is already in place when registration begins.
		RegistrationTask.setRegistrationMode(ActionType.Sync);

		MainActivity.startRegistration();
	}
}
