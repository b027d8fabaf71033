/*
 * Key listener for AdvertDialog: a back key event stops playback and cancels the dialog, and every
 * key returns false so the event is not consumed.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{
    final AdvertDialog dialog;

    BackKeyListener(AdvertDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
    {
	if (keyCode == KeyEvent.KEYCODE_BACK)
	{
	    dialog.stopAndClose();
	    return false;
	}
	return false;
    }

}
