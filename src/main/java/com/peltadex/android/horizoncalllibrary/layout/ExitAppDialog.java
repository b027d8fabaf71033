/*
 * Single-button message dialog. Its button is relabelled with MainActivity.exitButtonText, and
 * clicking it closes the dialog and then finishes the main activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

public class ExitAppDialog extends MessageDialog {

    public ExitAppDialog(Activity activity, String title, String message) {
        super(activity, title, message);
        confirmButton.setText(MainActivity.exitButtonText);
    }
    
    /**
     * positive click - when MessageDialog Button clicked, finish app.
     * */
    @Override
    public boolean onPositiveClick()
    {
    	super.onPositiveClick();
    	// Finishes the shared MainActivity instance, not the activity passed to the constructor,
    	// and always reports the click as handled.
    	MainActivity.getInstance().finish();
    	return true;
    }

}
