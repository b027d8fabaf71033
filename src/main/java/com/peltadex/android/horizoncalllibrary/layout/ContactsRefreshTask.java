/*
 * Rebuilds contacts with both base flags set, then stops the swipe-to-refresh spinner once the
 * base finishRebuild has run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.asynctask.RebuildContactsTask;

public class ContactsRefreshTask extends RebuildContactsTask {
	public ContactsRefreshTask() {
		super(true,true);
	}

	@Override
	protected void finishRebuild(final Boolean result) {
		super.finishRebuild(result);
		ContactsFragment.swipeRefreshLayout.setRefreshing(false);
	}


	@Override
	protected void onPostExecute(final Boolean result) {
		// Sends completion through finishRebuild so the spinner stops.
		finishRebuild(result);
	}

}
