package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

/**
 * Routes the confirm button to dismiss(), so a subclass override decides what OK does.
 */
class OkButtonListener implements View.OnClickListener
{
    final MessageDialog	dialog;
    
    OkButtonListener(MessageDialog dialog)
    {
	this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
	dialog.dismiss();
    }
}
