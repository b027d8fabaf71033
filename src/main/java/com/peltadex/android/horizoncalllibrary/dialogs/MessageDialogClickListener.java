/*
 * Click listener for the confirm button in MessageDialogFragment; a click dismisses the fragment
 * through its close method.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

class MessageDialogClickListener implements View.OnClickListener {

	private final MessageDialogFragment dialog;
	
	MessageDialogClickListener(MessageDialogFragment owner)
	{
		dialog = owner;
	}
	
	@Override
	public void onClick(final  View v)
	{
		dialog.close();
	}

}
