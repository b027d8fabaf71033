/*
 * Closes the refer charge warning dialog when its cancel button is tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ReferCancelClickListener implements View.OnClickListener {
	final ReferChargeWarningDialog dialog;
	
	ReferCancelClickListener(ReferChargeWarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissDialog();
	}
}
