/*
 * Makes the filter's edit field show its cursor on any touch. It returns false so the touch still
 * reaches the field's own handling.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.MotionEvent;
import android.view.View;

class CursorTouchListener implements View.OnTouchListener {
	final AbbeyContactFilter filter;
	CursorTouchListener(AbbeyContactFilter filter) {
		this.filter = filter;
	}

	public boolean onTouch(View view, MotionEvent event) {
		filter.filterEdit.setCursorVisible(true);
		return false;
	}
}
