/*
 * Opens an AddConferenceUserDialog from the conference users screen, passing the static isLineCall
 * flag and making the dialog dismissible before showing it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.dialogs.AddConferenceUserDialog;

class ShowDialogClickListener implements android.view.View.OnClickListener {

    ShowDialogClickListener(ConferenceUsersActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		AddConferenceUserDialog dialog = new AddConferenceUserDialog(activity, ConferenceUsersActivity.isLineCall);
		dialog.setDismissible(true);
		dialog.show();
	}

	final ConferenceUsersActivity activity;

}
