/*
 * On a tap, starts a group create task and asks it to upload contacts, passing an empty array.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectContactsClickListener implements View.OnClickListener {

	final CreateGroupActivity activity;
	

	SelectContactsClickListener(CreateGroupActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		GroupCreateTask ct = new GroupCreateTask(activity,CreateGroupActivity.activeInstance,true,true);
		ct.uploadContacts(new String[]{});
	}
	
	

	
	
}
