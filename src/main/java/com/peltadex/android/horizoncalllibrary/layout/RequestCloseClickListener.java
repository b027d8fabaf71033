/*
 * Finishes the EttieRequestAnAgentActivity when clicked, closing that screen without saving
 * anything here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RequestCloseClickListener implements View.OnClickListener {

	final EttieRequestAnAgentActivity activity;
	
	RequestCloseClickListener(EttieRequestAnAgentActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}

}
