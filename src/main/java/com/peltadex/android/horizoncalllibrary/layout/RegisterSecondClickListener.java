/*
 * Click handler that forwards a tap to the registration activity's openReregister, adding no logic
 * of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterSecondClickListener implements View.OnClickListener {
	
	final RegisterActivity activity;

	RegisterSecondClickListener(RegisterActivity registerActivity) {
		this.activity = registerActivity;
	}

	@Override
	public void onClick(View v) {
		activity.openReregister();
	}
}
