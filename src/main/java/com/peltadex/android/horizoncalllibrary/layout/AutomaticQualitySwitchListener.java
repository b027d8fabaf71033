/*
 * Stores the automatic quality switch's checked state in the user settings store each time it
 * changes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class AutomaticQualitySwitchListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingsCallActivity activity;

	AutomaticQualitySwitchListener(SettingsCallActivity activity)
	{
		this.activity = activity;
	}

	public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
	{
		// Runs on every change, so the stored value follows the switch's latest state, e.g.
		// unchecking writes false.
		UserSettingsStore.setBoolean(SettingKey.EnableAutomaticQualitySwitching, checked);
	}
}
