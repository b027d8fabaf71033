package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

/**
 * Routes the confirm button to onPositiveClick(), which dismisses unless a subclass overrides it.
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
	dialog.onPositiveClick();
    }
}
