/*
 * On click, returns the registration flow to its first step by calling showRegisterOne(false) on
 * the host activity, which must be a NewRegisterActivity for the cast to succeed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class BackListener implements View.OnClickListener
{
	final RegisterCodeFragment owner;

	BackListener(RegisterCodeFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		((NewRegisterActivity) owner.getActivity()).showRegisterOne(false);
	}
}
