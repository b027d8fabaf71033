/*
 * Forwards a click on its view to onPresentClicked of the advert popup activity it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertPopupClickListener2 implements View.OnClickListener {
	
	final AdvertPopupActivity activity;
	
	AdvertPopupClickListener2(AdvertPopupActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v){
		activity.onPresentClicked();
	}
}
