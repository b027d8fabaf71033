/*
 * Click listener that starts a RefreshTask for outer through executeSafely, but only while
 * Session.isActive() is false; clicks during an active session do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class MoreRefreshClickListener implements View.OnClickListener {

	final MoreActivity outer;
	
	MoreRefreshClickListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onClick(View view) {
		if (!Session.isActive()) {
			new RefreshTask(outer).executeSafely();
		}
	}
}
