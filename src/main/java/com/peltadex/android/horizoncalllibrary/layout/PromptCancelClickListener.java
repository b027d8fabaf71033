/*
 * Closes the refer charge prompt when its cancel button is tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PromptCancelClickListener implements View.OnClickListener {
	final ReferChargePromptDialog dialog;
	
	PromptCancelClickListener(ReferChargePromptDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissDialog();
	}

}
