/*
 * Closes the advert screen when any view using this listener is clicked, by finishing the
 * ShowAdvertActivity it holds.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertCloseListener implements View.OnClickListener {
	
	final ShowAdvertActivity activity;
	
	AdvertCloseListener(ShowAdvertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
