/*
 * On click, toggles the dialpad keypad through DialpadFragment's static toggleKeypad; the stored
 * fragment reference is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadEraseClickListener implements View.OnClickListener {
	
	final DialpadFragment fragment;
	
	DialpadEraseClickListener(DialpadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		DialpadFragment.toggleKeypad();
		
	}
}
