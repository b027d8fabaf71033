/*
 * Asks for a group name, converts the selected member numbers to international numeric form and
 * asks the group creation activity to create the group. onOk calls handleInput, and only on
 * success does it hide the keyboard and close both the dialog and the activity. close also hides
 * the keyboard.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialogs.TextEntryDialog;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.util.ArrayList;
import java.util.List;

class GroupNameDialog extends TextEntryDialog {


	final CreateGroupActivity activity;
	
	public GroupNameDialog(CreateGroupActivity a,Activity activity, String title, String message) {
		super(activity, title, message);
		this.activity = a;
		// Replaces the title given to the base dialog with the shared finish text.
		titleView.setText(CreateGroupActivity.finishText);
	}

	protected boolean handleInput(String groupName) {
		boolean success = false;
		if (StringUtils.isEmpty(groupName)) {
			MainActivity.showMessage(activityRef.get(), "Error", "Please enter a group name");
		} else if (CreateGroupActivity.userNumbers.size() > 0) {
	
			List<Long> groupNumbers = new ArrayList<Long>();
			for (int i=0;i<CreateGroupActivity.userNumbers.size();i++) {
				try {
					// A number whose international form does not parse as a long is logged and
					// left out of the group.
					long userNumber = Long.parseLong(CallSignaling.callState.toInternationalNumber(CreateGroupActivity.userNumbers.get(i)));
					groupNumbers.add(userNumber);
				} catch(NumberFormatException e) {
					Session.logError(CreateGroupActivity.logTag, "Invalid Group Member Number",e);
				}
			}
			if (groupNumbers.size() > 0) {
				activity.createGroup(groupName, groupNumbers);
			}
			
			// The selection is cleared and success is reported even if no number parsed and no
			// group was requested.
			CreateGroupActivity.userNumbers.clear();
			success = true;
		} else {
			MainActivity.showMessage(activityRef.get(), "Error", "You must select at least one group member");			
		}
		return success;
	}

	@Override
	public void close() {
		if (inputField != null) {
			InputMethodManager inputMngr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMngr.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		}
		super.close();
	}
	
	@Override
	public boolean onOk() {
		if (handleInput(inputField.getText().toString()))
		{
		    MainActivity.showMessage("Create group request sent.");
			if (inputField != null) {
				InputMethodManager inputMngr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMngr.hideSoftInputFromWindow(inputField.getWindowToken(), 0);	
			}
			super.onOk();
			activity.finish();
		}
		// Returns true whether or not the input was accepted.
		return true;
	}
}
