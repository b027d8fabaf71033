package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Passes the click to the activity's present handler.
 */
class AdvertClickListener6 implements View.OnClickListener {

	final AdvertPopupActivity activity;

	AdvertClickListener6(final AdvertPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.onPresentClicked();
	}
}
