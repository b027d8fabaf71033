/*
 * Click handler that closes the advert popup by finishing the activity it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertPopupCloseListener implements View.OnClickListener
{
	final AdvertPopupActivity activity;

	AdvertPopupCloseListener(AdvertPopupActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.finish();
	}
}
