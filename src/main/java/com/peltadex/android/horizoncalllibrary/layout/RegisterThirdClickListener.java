/*
 * Click handler that forwards a tap to the registration activity's returnToMain, adding no logic
 * of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterThirdClickListener implements View.OnClickListener {
	
	final RegisterActivity activity;

	RegisterThirdClickListener(RegisterActivity registerActivity) {
		this.activity = registerActivity;
	}

	@Override
	public void onClick(View v) {
		activity.returnToMain();
	}
}
