/*
 * Click handler that only dismisses its ReferChargePromptDialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

    DismissClickListener(ReferChargePromptDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.dismissDialog();
	}

	final ReferChargePromptDialog owner;

}
