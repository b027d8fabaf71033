/*
 * Confirm/cancel dialog whose positive button starts a credit top-up on the given MainActivity,
 * then hands the click to the parent dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class CreditTopUpDialog extends ConfirmCancelDialog {

	final MainActivity activity;
	
	public CreditTopUpDialog(MainActivity activity, Activity main,
			String title, String message) {
		super(main, title, message);
		this.activity = activity;
	}
	
	@Override
	public boolean onPositiveClick(){
		// The top-up runs before the parent handler, and the parent's return value is passed back
		// unchanged.
		activity.CreditTopUp();
		return super.onPositiveClick();
	}

}
