/*
 * Sends the user to the home screen through MainActivity.showHome, passing the activity that hosts
 * the owner RegisterProfileFragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class HomeButtonListener implements View.OnClickListener
{
	final RegisterProfileFragment owner;

	HomeButtonListener(RegisterProfileFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.showHome(owner.getActivity());
	}
}
