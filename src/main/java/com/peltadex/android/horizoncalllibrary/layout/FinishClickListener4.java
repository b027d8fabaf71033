/*
 * Click handler that closes the voicemail activity. It first sets the shared counter to -1, so the
 * timer's next pre-increment shows 00:00.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishClickListener4 implements View.OnClickListener {
	
	final QuickVoicemailActivity activity;

	FinishClickListener4(QuickVoicemailActivity quickVoicemailActivity) {
		this.activity = quickVoicemailActivity;
	}

	@Override
	public void onClick(View e) {
		QuickVoicemailActivity.elapsedSeconds = -1;
		activity.finish();
	}
	
}
