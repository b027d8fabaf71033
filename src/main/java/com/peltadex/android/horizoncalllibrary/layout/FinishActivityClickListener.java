/*
 * Click handler that closes the link-SIM activity it was built with by calling finish on it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener
{
	final LinkSimActivity activity;

	FinishActivityClickListener(final LinkSimActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(final View v)
	{
		this.activity.finish();
	}
}
