/*
 * Every touch returns false whatever the event, so the row's own touch and click handling still
 * run. The answer does not depend on the view, the event or the stored adapter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false, so the touch is not consumed and the checkbox still toggles normally.
 */
class RowTouchListener2 implements View.OnTouchListener {
	final ContactNumberAdapter2 adapter;

	RowTouchListener2(final ContactNumberAdapter2 a) {
		adapter = a;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return false;
	}
}
