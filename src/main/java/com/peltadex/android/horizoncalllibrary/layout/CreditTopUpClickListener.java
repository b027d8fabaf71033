/*
 * Forwards every click to CreditTopUp on the main activity it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CreditTopUpClickListener implements View.OnClickListener
{
	final MainActivity activity;

	CreditTopUpClickListener(final MainActivity a)
	{
		this.activity = a;
	}


	@Override
	public void onClick(final View v)
	{
		this.activity.CreditTopUp();
	}
}
