/*
 * On click, toggles the dialpad options and then passes event code 25 to
 * DialpadFragment.processEvent, both through static calls.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadDialClickListener implements View.OnClickListener {
	
	final DialpadFragment fragment;
	
	DialpadDialClickListener(DialpadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		DialpadFragment.toggleOptions();
		DialpadFragment.processEvent(25);
		
	}
}
