/*
 * Dismiss listener that clears the static OptionsMenuDialog.dialogShowing flag whenever the menu
 * dialog is dismissed, including by the back key, so the next show call is allowed.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.content.DialogInterface;

class OptionsMenuDismissListener implements DialogInterface.OnDismissListener {

	private final OptionsMenuDialog menu;
	
	OptionsMenuDismissListener(OptionsMenuDialog owner)
	{
		menu = owner;
	}
	
	@Override
	public void onDismiss(final  DialogInterface dialog)
	{
		OptionsMenuDialog.dialogShowing = false;
	}

}
