/*
 * Click handler that forwards a tap to the registration activity's submitRegistration, adding no
 * logic of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterFirstClickListener implements View.OnClickListener {
	
	final RegisterActivity activity;

	RegisterFirstClickListener(RegisterActivity registerActivity) {
		this.activity = registerActivity;
	}

	@Override
	public void onClick(View v) {
		activity.submitRegistration();
	}

}
