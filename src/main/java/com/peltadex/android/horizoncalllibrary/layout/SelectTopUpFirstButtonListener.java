/*
 * Click handler for the first top-up option; it opens the in-app purchases screen on the held
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpFirstButtonListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpFirstButtonListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.openInAppPurchases();
	}
}
