/*
 * Asks before clearing recents. The body text is always replaced with
 * MainActivity.clearRecentsMessage, whatever message is passed, and confirming deletes all recents
 * before the base dialog's confirm runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class DialpadConfirmDialog extends ConfirmCancelDialog {

	public DialpadConfirmDialog(Activity a, String title, String message) {
		super(a, title, message);
		messageView.setText(MainActivity.clearRecentsMessage);
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
	}


	@Override
	public boolean onConfirm() {
		DialpadFragment.deleteAllRecents();
		return super.onConfirm();
	}

}
