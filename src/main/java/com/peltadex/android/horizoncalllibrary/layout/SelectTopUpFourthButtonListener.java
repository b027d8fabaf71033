/*
 * Click handler for the fourth top-up option; it calls the held activity's matching top-up method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpFourthButtonListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpFourthButtonListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.openCashuTopUp();
	}
}
