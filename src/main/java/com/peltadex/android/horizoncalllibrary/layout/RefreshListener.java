package com.peltadex.android.horizoncalllibrary.layout;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Runs a refresh on swipe, passing false so the spinner is shown.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	final MynerMainActivity activity;
	RefreshListener(final MynerMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onRefresh() {
		activity.startRefresh(false);
	}
}
