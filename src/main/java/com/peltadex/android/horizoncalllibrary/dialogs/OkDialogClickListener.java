/*
 * Click listener for OkDialog's confirm button; a click calls dismiss, which does nothing once the
 * activity is gone or finishing.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

class OkDialogClickListener implements View.OnClickListener {

	private final OkDialog dialog;

	OkDialogClickListener(OkDialog owner)
	{
		dialog = owner;
	}

	@Override
	public void onClick(final  View v)
	{
		dialog.dismiss();
	}

}
