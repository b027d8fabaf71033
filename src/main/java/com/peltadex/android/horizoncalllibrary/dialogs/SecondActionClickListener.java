/*
 * On click it starts the dialog's app-user picker first and only then dismisses the dialog, so the
 * picker is launched while the dialog still exists.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

/**
 * Opens the app-user picker for the conference and closes the dialog.
 */
class SecondActionClickListener implements View.OnClickListener
{
    final AddConferenceUserDialog dialog;

    SecondActionClickListener(AddConferenceUserDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
	dialog.openAddUserActivity();
	dialog.dismissDialog();
    }
}
