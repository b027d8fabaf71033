/*
 * Starts a top-up with the third entry of the options array when clicked; the array needs at least
 * three entries or the click throws.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EcocashOptionOneClickListener implements View.OnClickListener {

	final EcocashTopupActivity activity;
	final String[] options;
	
	EcocashOptionOneClickListener(EcocashTopupActivity activity, String[] options) {
		super();
		this.activity = activity;
		this.options = options;
	}

	public void onClick(View v) {
		activity.startTopUp(options[2]);
	}

}
