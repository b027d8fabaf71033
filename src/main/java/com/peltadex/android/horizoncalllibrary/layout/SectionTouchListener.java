package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights a side index letter as soon as it is pressed; returning false leaves the event
 * unconsumed, so the click still fires.
 */
class SectionTouchListener implements View.OnTouchListener {

	final ContactsListAdapter adapter;
	

	SectionTouchListener(final ContactsListAdapter a) {
		adapter = a;
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(ContactsFragment.indexerHighlightColor);
		}
		return false;
	}
	
	

	
	
}
