/*
 * Closes the all-contacts chooser by finishing its activity when the attached view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class QuickAllCloseListener implements View.OnClickListener {
	final QuickAllContactsChooserActivity activity;

	QuickAllCloseListener(QuickAllContactsChooserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		this.activity.finish();
	}
}
