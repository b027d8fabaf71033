/*
 * Forwards a click on the view it is attached to into the popup activity's onPresentClicked
 * handler.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertPresentClickListener implements View.OnClickListener
{
	final AdvertPopupActivity activity;
	
	AdvertPresentClickListener(AdvertPopupActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.onPresentClicked();
	}
	
}
