package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.GroupMembershipsCheckerTask;

/**
 * Starts a contacts upload and a group-membership check.
 */
class RefreshClickListener3 implements View.OnClickListener {

	final MoreActivity activity;

	RefreshClickListener3(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Only runs when Session.isActive() returns false.
		if (!Session.isActive()){
				// Spins the sync button while the tasks run.
				MoreActivity.synchronizeButton.startAnimation(MoreActivity.rotateAnimation);
				new SessionAsyncTask(activity).uploadContacts(new String[0]);
			new GroupMembershipsCheckerTask(activity,false).checkGroupMemberships(new String[0]);
		}
	}

}
