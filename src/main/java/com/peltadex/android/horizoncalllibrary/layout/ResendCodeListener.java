/*
 * Requests a fresh code through the owner fragment's requestCode when the resend button is
 * clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResendCodeListener implements View.OnClickListener
{
	final RegisterCodeFragment owner;

	ResendCodeListener(RegisterCodeFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		owner.requestCode();
	}
}
