/*
 * Click listener that keeps the add-conference-user dialog it was built for; any click only asks
 * that dialog to dismiss itself.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

/**
 * Cancel button: closes the dialog.
 */
class FirstActionClickListener implements View.OnClickListener
{
    final AddConferenceUserDialog dialog;

    FirstActionClickListener(AddConferenceUserDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
	dialog.dismissDialog();
    }
}
