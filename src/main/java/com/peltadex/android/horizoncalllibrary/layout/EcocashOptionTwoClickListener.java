/*
 * On click, passes options[2], the third entry of the options array, to startTopUp; fewer than
 * three entries makes the click throw.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EcocashOptionTwoClickListener implements View.OnClickListener {

	final EcocashTopupActivity activity;
	final String[] options;
	
	EcocashOptionTwoClickListener(EcocashTopupActivity activity, String[] options) {
		super();
		this.activity = activity;
		this.options = options;
	}

	public void onClick(View v) {
		activity.startTopUp(options[2]);
	}

}
