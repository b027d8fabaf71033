/*
 * Shows the filter's progress dialog unless the context is an Activity that is finishing. A null
 * dialog is skipped.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;

class ShowDialogRunnable implements Runnable {
	final AbbeyContactFilter filter;
	ShowDialogRunnable(AbbeyContactFilter filter) {
		this.filter = filter;
	}

	public void run() {
		// make sure activity still exists
		if (filter.context instanceof Activity) {
			Activity activity = (Activity) filter.context;
			// A context that is not an Activity skips this check and goes straight to showing.
			if (activity == null || activity.isFinishing()) return;
		}
		if (filter.progressDialog != null) filter.progressDialog.show();
	}
}
