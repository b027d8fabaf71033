/*
 * Opens the keystore management activity on click, using the fragment's host activity as context
 * and the fragment to launch it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class KeystoreClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	KeystoreClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		Intent i = new Intent();
		i.setClass(fragment.getActivity(), ManageKeystoreActivity.class);
		fragment.startActivity(i);
	}
}
