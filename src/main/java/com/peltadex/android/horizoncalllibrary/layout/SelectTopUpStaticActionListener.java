/*
 * Click handler that opens the top-up web page through a static helper, passing the held activity
 * as context.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectTopUpStaticActionListener implements View.OnClickListener
{
	final SelectTopUpActivity activity;

	SelectTopUpStaticActionListener(SelectTopUpActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		SelectTopUpActivity.startTopUpWebPage(activity);
	}
}
