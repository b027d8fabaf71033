/*
 * Click handler for the third top-up option; it calls the held activity's matching top-up method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpThirdButtonListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpThirdButtonListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.openEcocashTopUp();
	}
}
