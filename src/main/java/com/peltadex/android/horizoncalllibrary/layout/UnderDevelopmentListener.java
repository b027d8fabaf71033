/*
 * Click handler that shows a message dialog saying the feature is under development, using the
 * fragment's host activity and null as the second argument.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

class UnderDevelopmentListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	UnderDevelopmentListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		MessageDialog underDevelopmentDialogue = new MessageDialog(fragment.getActivity(), null, "Under development!");
		underDevelopmentDialogue.show();
	}
}
