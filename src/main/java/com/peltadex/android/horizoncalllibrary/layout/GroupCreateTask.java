/*
 * Checker task started from the group creation screen; it passes the activity and flags to its
 * base and keeps the creating activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ContactsCheckerTask;

class GroupCreateTask extends ContactsCheckerTask  {

	final CreateGroupActivity activity5;

	public GroupCreateTask(CreateGroupActivity a,Activity activity,boolean displayUpdates,boolean finishOnError) {
		super(activity, displayUpdates, finishOnError, null);
		activity5 = a;
	}
	

	
	
}
