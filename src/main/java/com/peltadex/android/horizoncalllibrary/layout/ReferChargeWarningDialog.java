/*
 * Warns about conference charges, with a message made of a resource string followed by the contact
 * name looked up for the number. Cancel and back both only close the dialog. Confirming starts a
 * ConferenceTask to add the number and returns whatever the base onConfirm returns.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ReferChargeWarningDialog extends ConfirmCancelDialog {
	final ContactListAdapter adapter;
	
	protected Button cancelButton;
	protected String warningText;
	protected String number;
	protected Button backButton;

	public ReferChargeWarningDialog(ContactListAdapter adapter, Activity activity, String _number) {
		super(activity, "", "");
		this.adapter = adapter;
		warningText = activity.getResources().getString(StringResourceIds.Text_Conference_Refer_Charge_Warning);
		number = _number;
		String name = Session.getContactName(number, false);
		// messageView is inherited, so the base constructor has to have created it before this
		// line.
		this.messageView.setText(warningText + " " + name);
	}

	@Override
	protected View createView() {
		View view = super.createView();

		if (view != null) {
			cancelButton = (Button) view.findViewById(ViewIds.buttonCancel);
			cancelButton.setOnClickListener(new ReferCancelClickListener(this));

			backButton = (Button) view.findViewById(ViewIds.buttonBack);
			backButton.setOnClickListener(new ReferBackClickListener(this));
		}
		return view;
	}

	public void dismissDialog()
	{
		this.dialog.dismiss();
	}

	@Override
	protected int getLayoutId() {
		return LayoutResources.abbey_dialog_refer_conference_charges;
	}

	@Override
	public void show()
	{
		// Shows the underlying dialog directly instead of going through the base show.
		this.dialog.show();
	}

	@Override
	public boolean onConfirm()
	{
		// The task is started before super.onConfirm, which is the reverse of the order in
		// ReferChargePromptDialog.
		ConferenceTask task = new ConferenceTask(adapter, ConferenceAddContactActivity.instance, true);
		task.executeSafely(number);
		return super.onConfirm();
	}
}
