/*
 * Options-menu dialog for recordings. It passes the activity, title string and button list
 * straight to OptionsMenuDialog and adds nothing of its own.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.OptionsMenuDialog;

import java.util.ArrayList;

public class RecordingMenuDialog extends OptionsMenuDialog {

	public RecordingMenuDialog(Activity activity, String string,
			ArrayList<NavButton> navButtons) {
		super(activity, string, navButtons);
	}
}
