/*
 * Closes the recording settings screen on click, by finishing the SettingsRecordingActivity given
 * to the constructor.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RecordingCloseListener implements View.OnClickListener {

	final SettingsRecordingActivity activity;
	
	RecordingCloseListener(SettingsRecordingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
