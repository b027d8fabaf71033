package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Hides the connection error and, unless a refresh is already running, shows the spinner.
 */
class ProgressVisibilityRunnable implements Runnable{

	final MynerMainActivity activity;
	final boolean refreshing;
	ProgressVisibilityRunnable(final MynerMainActivity activity, final boolean refreshing) {
		this.activity = activity;
		this.refreshing = refreshing;
	}

	@Override
	public void run() {
		activity.connectionErrorView.setVisibility(View.GONE);
		// A pull refresh already shows its own spinner, so it is only turned on when refreshing is
		// false.
		if (!refreshing)
			activity.swipeRefresh.setRefreshing(true);
	}
}
