/*
 * With at least one member selected, a tap opens the group name dialog and forces the soft
 * keyboard open; otherwise an error alert is shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CreateGroupClickListener implements View.OnClickListener {

	final CreateGroupActivity activity;
	

	CreateGroupClickListener(CreateGroupActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		if (CreateGroupActivity.userNumbers.size() > 0) {
			GroupNameDialog dialog = new GroupNameDialog(activity,CreateGroupActivity.activeInstance,CreateGroupActivity.groupNameLabel,CreateGroupActivity.enterGroupNamePrompt); 
			dialog.show();
			InputMethodManager inputMngr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED opens the keyboard for the dialog's text field; GroupNameDialog hides it
			// again in close and onOk.
			inputMngr.toggleSoftInputFromWindow(CreateGroupActivity.dummyEditText.getApplicationWindowToken(),	
					InputMethodManager.SHOW_FORCED,
					0);
		} else {
			MainActivity.showAlert(CreateGroupActivity.activeInstance, CreateGroupActivity.errorTitle, CreateGroupActivity.selectMembersError);			
		}
	}
	
	

	
	
}
