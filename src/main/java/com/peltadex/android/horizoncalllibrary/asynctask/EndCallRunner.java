/*
 * Runnable that runs three steps in a fixed order. It sets the RegisterRefreshCompleted setting to
 * false and switches RegistrationTask to EndCall mode. Only after both changes does it refresh the
 * main screen.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

class EndCallRunner implements Runnable {

	final CallTask owner;
	
	EndCallRunner(CallTask owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
		RegistrationTask.setRegistrationMode(ActionType.EndCall);
		MainActivity.refreshMainScreen();
	}	
}
