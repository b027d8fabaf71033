/*
 * Lets the user go on from the advert screen, but only after the activity's countdown is done. It
 * then starts the call with the stored message and advert ids and closes the screen; earlier
 * clicks do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertContinueListener implements View.OnClickListener {
	
	final ShowAdvertActivity activity;
	
	AdvertContinueListener(ShowAdvertActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.countdownDone) {
			activity.startCall(activity.messageId, activity.advertId);
			activity.finish();
		}
	}
}
