/*
 * Click handler for the forgotten-PIN button: switches the host registration activity to the V2
 * flow, records that the user came through the forgotten-PIN path, then restarts registration.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class ForgottenPinClickListener implements View.OnClickListener {
	final RegisterStartFragment fragment;
	ForgottenPinClickListener(RegisterStartFragment fragment) {
		this.fragment = fragment;
	}
	public void onClick(View v)  {

		// The cast fails unless the fragment is hosted by NewRegisterActivity.
		NewRegisterActivity registerActivity = 
				(NewRegisterActivity)fragment.getActivity();
		registerActivity.setV2Flow(true);
		UserSettingsStore.setBoolean(SettingKey.RegisteredWithForgottenPin, true);
		registerActivity.restartRegistration();
    }
}
