package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Closes the activity on click.
 */
class FinishClickListener3 implements View.OnClickListener {

	final MoreActivity activity;

	FinishClickListener3(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
