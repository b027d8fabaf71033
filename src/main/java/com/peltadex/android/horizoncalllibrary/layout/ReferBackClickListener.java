/*
 * Closes the refer charge warning dialog when its back button is tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ReferBackClickListener implements View.OnClickListener {
	final ReferChargeWarningDialog dialog;
	
	ReferBackClickListener(ReferChargeWarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissDialog();
	}

}
