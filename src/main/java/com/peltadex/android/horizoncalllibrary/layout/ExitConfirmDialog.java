/*
 * Confirm/cancel dialog for leaving the app. Confirming calls MainActivity.onExitDialogConfirmed,
 * while the negative button, labelled with the exit text, finishes MainActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ExitConfirmDialog extends ConfirmCancelDialog {

    public ExitConfirmDialog(Activity activity, String title, String message) {
        super(activity, title, message);
        positiveButton.setText(MainActivity.confirmButtonText);
        negativeButton.setText(MainActivity.exitButtonText);
    }
    
    @Override
	public void onCancel(){
		// The parent's cancel handling runs first, then the shared MainActivity instance is
		// finished.
		super.onCancel();
    	MainActivity.getInstance().finish();
    }
    
   	@Override
   	public boolean onPositiveClick(){
   		MainActivity.onExitDialogConfirmed();
   		return super.onPositiveClick();
   	}

}
