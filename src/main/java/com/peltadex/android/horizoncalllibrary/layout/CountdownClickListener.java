/*
 * Treats a tap on the countdown area as a request for a new code by calling the owner fragment's
 * requestCode.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CountdownClickListener implements View.OnClickListener
{
	final RegisterCodeFragment owner;

	CountdownClickListener(RegisterCodeFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		owner.requestCode();
	}
}
