/*
 * Forwards a click on its view to the owning AdvertPopupActivity's onPresentClicked, and holds
 * that activity as its only state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertCloseListener2 implements View.OnClickListener
{
	final AdvertPopupActivity owner;

	AdvertCloseListener2(AdvertPopupActivity advertPopupActivity)
	{
		owner = advertPopupActivity;
	}

	@Override
	public void onClick(View v)
	{
		owner.onPresentClicked();
	}
}
