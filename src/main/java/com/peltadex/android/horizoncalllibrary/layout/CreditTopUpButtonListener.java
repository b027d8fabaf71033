/*
 * Click handler that forwards every click on its button to CreditTopUp on the main activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CreditTopUpButtonListener implements View.OnClickListener
{
	final MainActivity activity;

	CreditTopUpButtonListener(final MainActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(final View button)
	{
		this.activity.CreditTopUp();
	}
}
