/*
 * Asks about conference charges for one phone number before that number is added to the call.
 * createView wires the cancel, refer and invite buttons to listeners that hold this dialog.
 * Confirming starts a ConferenceTask for the number, and showReferDialog can open the follow-up
 * ReferChargeWarningDialog for the same number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ReferChargePromptDialog extends ConfirmCancelDialog {
	protected Button cancelButton;
	protected Button referButton;
	protected Button inviteButton;
	
	final ContactListAdapter adapter;

	protected String number;

	public ReferChargePromptDialog(ContactListAdapter adapter, Activity activity, String _number) {
		super(activity, "", "");
		this.adapter = adapter;
		number = _number;
	}

	@Override
	protected View createView() {
		View view = super.createView();

		// If the base class returns no view, no buttons are wired.
		if (view != null) {
			cancelButton = (Button) view.findViewById(ViewIds.buttonCancel);
			cancelButton.setOnClickListener(new PromptCancelClickListener(this));

			referButton = (Button) view.findViewById(ViewIds.buttonReferCharge);
			inviteButton = (Button) view.findViewById(ViewIds.buttonInviteUser);

			referButton.setOnClickListener(new ActionClickListener2(this));
			inviteButton.setOnClickListener(new DismissClickListener(this));
		}
		return view;
	}
	
	/**
	 * Shows the refer charge warning dialog for this prompt's number
	 */
	protected void showReferDialog() {
		// The warning dialog gets the same adapter and number, so confirming it adds this same
		// contact.
		ReferChargeWarningDialog dialog;
		dialog = new ReferChargeWarningDialog(adapter, ConferenceAddContactActivity.instance, number);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected int getLayoutId() {
		return LayoutResources.abbey_dialog_prompt_conference_charges;
	}

	public void dismissDialog()
	{
		this.dialog.dismiss();
	}

	@Override
	public boolean onConfirm()
	{
		super.onConfirm();
		ConferenceTask task = new ConferenceTask(adapter, ConferenceAddContactActivity.instance, true);
		// The task runs in the background with a progress indicator. super.onConfirm runs first,
		// and true is always returned.
		task.executeSafely(new String[] { number });
		return true;
	}
}
