/*
 * Touch listener on the row checkbox that returns false, leaving every touch to the checkbox's
 * normal handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class RowTouchListener implements View.OnTouchListener {
	final ContactNumberAdapter adapter;

	RowTouchListener(ContactNumberAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
};
