/*
 * Requests a fresh code through the owner fragment's requestCode when the resend text label is
 * clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResendLabelListener implements View.OnClickListener
{
	final RegisterCodeFragment owner;

	ResendLabelListener(RegisterCodeFragment owner2)
	{
		owner = owner2;
	}

	@Override
	public void onClick(View v)
	{
		owner.requestCode();
	}
}
