package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the activity's recordings popup on click.
 */
class ShowDialogClickListener2 implements View.OnClickListener {

	final MoreActivity activity;

	ShowDialogClickListener2(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.recordingsPopup.show();
	}
}
