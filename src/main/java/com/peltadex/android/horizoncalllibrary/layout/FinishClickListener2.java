/*
 * Closes the group creation activity when the attached view is tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {

	final CreateGroupActivity activity;
	

	FinishClickListener2(CreateGroupActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
	

	
	
}
