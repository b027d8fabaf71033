/*
 * Leaves the recording settings screen when clicked, by finishing the SettingsRecordingActivity it
 * was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RecordingCancelListener implements View.OnClickListener {
	
	final SettingsRecordingActivity activity;
	
	RecordingCancelListener(SettingsRecordingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
