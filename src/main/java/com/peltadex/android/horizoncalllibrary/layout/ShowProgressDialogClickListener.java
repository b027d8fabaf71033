/*
 * Click handler that builds a new ProgressActionDialog on each click and shows it. The dialog gets
 * this activity, the static MessagesActivity.instance, Strings.dialogText and an empty string.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;

class ShowProgressDialogClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ShowProgressDialogClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        new ProgressActionDialog(this.activity, MessagesActivity.instance, Strings.dialogText, "").show();
    }
}
