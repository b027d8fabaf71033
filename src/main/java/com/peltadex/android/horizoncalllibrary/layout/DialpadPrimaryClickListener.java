/*
 * On click, toggles the dialpad search through DialpadFragment's static toggleSearch; the stored
 * fragment is not consulted.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadPrimaryClickListener implements View.OnClickListener {

	final DialpadFragment fragment;
	
	DialpadPrimaryClickListener(DialpadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		DialpadFragment.toggleSearch();
	}

}
