/*
 * Click handler for the sixth top-up option; it opens the subscriptions screen on the held
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpSixthButtonListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpSixthButtonListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.openSubscriptions();
	}
}
