/*
 * A confirm/cancel dialog tied to one phone number. Confirming asks the owning RecentsAdapter to
 * dial that number and then runs the base dialog's confirm. Cancelling only runs the base cancel.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ActionDialog extends ConfirmCancelDialog {
	final RecentsAdapter owner;
	private final String number;

	public ActionDialog(RecentsAdapter owner, Activity context, String title,
			String message, String number) {
		super(context, title, message);
		this.owner = owner;
		this.number = number;
	}

	@Override
	public void onCancel() {
		super.onCancel();
	}

	@Override
	public boolean confirm() {
		// Dialing comes before super.confirm(), so the number reaches the adapter before the base
		// confirm logic runs.
		owner.dialNumber(this.number);

		return super.confirm();
	}
}
