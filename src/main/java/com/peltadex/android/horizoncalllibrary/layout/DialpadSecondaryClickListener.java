/*
 * Toggles the dialpad search on click by calling DialpadFragment.toggleSearch statically, the same
 * action the primary listener takes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadSecondaryClickListener implements View.OnClickListener {
	
	final DialpadFragment fragment;
	
	DialpadSecondaryClickListener(DialpadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		DialpadFragment.toggleSearch();
	}

}
