/*
 * Clicking starts a top-up with options[2]. The options array is kept by reference and must have
 * at least three entries.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EcocashOptionFiveClickListener implements View.OnClickListener {

	final EcocashTopupActivity activity;
	final String[] options;
	
	EcocashOptionFiveClickListener(EcocashTopupActivity activity, String[] options) {
		super();
		this.activity = activity;
		this.options = options;
	}

	public void onClick(View v) {
		activity.startTopUp(options[2]);
	}

}
