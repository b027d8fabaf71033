/*
 * Runs off the UI thread to create a contract from the request form. It reads the parent
 * listener's fields, builds a JSON object string of the sender's details and sends it as a
 * CreateEthereumContract request. If the response carries lines, it marks the activity's state as
 * Created and refreshes the main UI. The progress dialog shown by the caller is dismissed whatever
 * the outcome.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.CreationState;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import org.json.JSONObject;

class ContractCreationTask implements Runnable {

	final ContractSubmitClickListener parent;
	final ProgressDialog progressDialog;
	
	ContractCreationTask(ContractSubmitClickListener parent, ProgressDialog progressDialog) {
		super();
		this.parent = parent;
		this.progressDialog = progressDialog;
	}

	/**
	 * Every "$" in the fee and every "Ξ " in the final amount are removed before quoting; the rate
	 * and user ext are numbers written inside literal quotes, so they also arrive as JSON strings.
	 */
	public void run() {
		try {
			// User-entered values are quoted and escaped as JSON strings
			String participantData ="{ \"senderTransactionName\" : " + JSONObject.quote(parent.nameField.getText().toString()) + ","
									+ "\"senderLocation\" : " + JSONObject.quote(parent.locationField.getText().toString()) + ","
									+ "\"senderTransactionAmount\" : " + JSONObject.quote(parent.amountField.getText().toString()) + ","
									+ "\"senderAgentFee\" : " + JSONObject.quote(parent.feeField.getText().toString().replace("$", "")) + ","
									+ "\"senderRate\" : \"" + UserSettingsStore.getFloat(SettingKey.EttieEthereumRate) + "\","
									+ "\"senderFinalAmount\" : " + JSONObject.quote(parent.finalAmountField.getText().toString().replace("Ξ ", "")) + ","
									+ "\"senderUserExt\" : \"" + UserSettingsStore.getLong(SettingKey.UserExt)
									+ "\""
									+" }";
			// Create the contract
			SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(RequestType.CreateEthereumContract, participantData);
			request.send();
			
			if(request.getResponse() != null) {
				
				if(request.getResponse().getLines() != null && request.getResponse().getLines().size() > 0) 
				{
					String contractId = (String) request.getResponse().getLines().get(1);
					
					parent.activity.currentState = CreationState.Created;
					MainActivity.getInstance().refreshUi();
				}
			}
			
		} catch (Exception ex) {
			// Any exception, from building, sending or reading the response, is only logged and
			// leaves the state unchanged.
			Session.logError(EttieRequestAnAgentActivity.logTag, "Exception executing DbAdmin request for creating a contract.", ex);
		} finally {
			progressDialog.dismiss();
		}
	}
	
}
