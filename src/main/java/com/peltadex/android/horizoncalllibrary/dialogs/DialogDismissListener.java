/*
 * Clears the shared MessageDialog.shown flag whenever a dialog closes, including by cancel, so the
 * next show() can display again.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener
{
    final MessageDialog	dialog;

    DialogDismissListener(MessageDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
	MessageDialog.shown = false;
    }
}
