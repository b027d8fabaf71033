/*
 * Empties the dialpad filter text when clicked, writing to DialpadFragment's static filterEditText
 * rather than through the stored fragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadClearClickListener2 implements View.OnClickListener {
	
	final DialpadFragment fragment;
	
	DialpadClearClickListener2(DialpadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		DialpadFragment.filterEditText.setText("");

	}

}
