/*
 * Click handler for a ReferChargePromptDialog button that first dismisses the dialog and then
 * shows its refer dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ActionClickListener2 implements android.view.View.OnClickListener {

    ActionClickListener2(ReferChargePromptDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.dismissDialog();
		owner.showReferDialog();
	}

	final ReferChargePromptDialog owner;

}
