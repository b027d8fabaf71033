/*
 * Hides the dialpad keypad as soon as the user starts dragging the list. Flings, idle transitions
 * and per-frame onScroll callbacks do nothing, so the hide happens once at the start of each drag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.AbsListView;

class DialpadScrollListener implements AbsListView.OnScrollListener {

	
	final DialpadFragment fragment;
	
	DialpadScrollListener(DialpadFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
		{
			DialpadFragment.hideKeypad();
		}
		
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
