/*
 * Cancel-button listener for AdvertDialog: a click stops any voicemail playback and cancels the
 * dialog through stopAndClose.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

class AdvertCancelListener implements View.OnClickListener
{
    final AdvertDialog	dialog;
    
    AdvertCancelListener(AdvertDialog dialog)
    {
	this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
	dialog.stopAndClose();
    }
}
