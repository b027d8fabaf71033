/*
 * Hides the owning task's badge view when posted to the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.view.View;

class BadgeHider implements Runnable {

	final BadgeUpdateTask owner;

	BadgeHider(BadgeUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.badgeView != null) {
			owner.badgeView.setVisibility(View.GONE);
		}
	}

}
