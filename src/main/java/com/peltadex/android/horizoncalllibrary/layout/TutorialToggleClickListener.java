package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * Sets both tutorial flags to match the tracking toggle, not the view that was clicked.
 */
class TutorialToggleClickListener implements View.OnClickListener{

	final MoreActivity activity;

	TutorialToggleClickListener(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
			// Checked marks both tutorials as seen; unchecked clears both flags.
			if (activity.enableTrackingToggle.isChecked()){
				UserSettingsStore.setBoolean(SettingKey.HasSeenMainTutorial, true);
				UserSettingsStore.setBoolean(SettingKey.HasSeenGiftCentreTutorial, true);
			}
			else{
				UserSettingsStore.setBoolean(SettingKey.HasSeenMainTutorial, false);
				UserSettingsStore.setBoolean(SettingKey.HasSeenGiftCentreTutorial, false);
			}
		}

}
