/*
 * Click handler that closes the top-up selection screen by finishing the activity it holds.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpCloseListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpCloseListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.finish();
	}
}
