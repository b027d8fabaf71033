/*
 * Starts contract creation from the request form. A click shows a progress dialog and locks the
 * submit button and the amount and name fields. It then hands the work to a ContractCreationTask
 * on a fresh single-thread executor, which reads the field references back through this listener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ContractSubmitClickListener implements View.OnClickListener {

	final EttieRequestAnAgentActivity activity;
	final Button submitButton;
	final EditText amountField;
	final EditText nameField;
	final EditText locationField;
	final EditText feeField;
	final EditText finalAmountField;
	
	ContractSubmitClickListener(EttieRequestAnAgentActivity activity, Button submitButton, EditText amountField, EditText nameField,
			EditText locationField, EditText feeField, EditText finalAmountField) {
		super();
		this.activity = activity;
		this.submitButton = submitButton;
		this.amountField = amountField;
		this.nameField = nameField;
		this.locationField = locationField;
		this.feeField = feeField;
		this.finalAmountField = finalAmountField;
	}

	public void onClick(View v) {
		// The dialog is indeterminate and cancelable, and the task dismisses it when done; the
		// location, fee and final amount fields are not disabled here.
		final ProgressDialog progressDialog = ProgressDialog.show(activity.activity, "", Strings.loadingMessage, true, true);
		submitButton.setEnabled(false);
		amountField.setEnabled(false);
		nameField.setEnabled(false);
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new ContractCreationTask(this, progressDialog));
	}

}
