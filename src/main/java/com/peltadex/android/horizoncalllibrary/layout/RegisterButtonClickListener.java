/*
 * Register button handler: in auto-assign mode it starts the generated-number sign-up; otherwise
 * it restarts registration in the standard flow.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class RegisterButtonClickListener implements View.OnClickListener {
	final RegisterStartFragment fragment;
	final boolean autoAssign;
	RegisterButtonClickListener(RegisterStartFragment fragment, boolean autoAssign) {
		this.fragment = fragment;
		this.autoAssign = autoAssign;
	}
	public void onClick(View v)  {
		if(autoAssign)
		{
			fragment.startAutoAssign();
		}
		else
		{
			NewRegisterActivity registerActivity = 
					(NewRegisterActivity)fragment.getActivity();
			// Clears both flags that the forgotten-PIN button sets, so an earlier tap on that
			// button does not carry into this flow.
			registerActivity.setV2Flow(false);
			UserSettingsStore.setBoolean(SettingKey.RegisteredWithForgottenPin, false);
			registerActivity.restartRegistration();
		}
    }
}
