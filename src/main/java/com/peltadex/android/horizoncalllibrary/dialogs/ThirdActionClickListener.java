/*
 * On click it starts the dialog's contact picker and then dismisses the dialog, in that order, so
 * the picker opens while the dialog still exists.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

/**
 * Opens the contact picker for the conference and closes the dialog.
 */
class ThirdActionClickListener implements View.OnClickListener
{
    final AddConferenceUserDialog dialog;

    ThirdActionClickListener(AddConferenceUserDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
	dialog.openAddContactActivity();
	dialog.dismissDialog();
    }
}
