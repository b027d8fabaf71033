/*
 * Closes the top-up screen by finishing the activity when clicked; nothing else is saved or
 * cleared here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EcocashCloseClickListener implements View.OnClickListener {

	final EcocashTopupActivity activity;
	
	EcocashCloseClickListener(EcocashTopupActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}

}
