/*
 * Click handler for the fifth top-up option; it opens the customer top-up flow on the held
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpFifthButtonListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpFifthButtonListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.openCustomerTopUp();
	}
}
