/*
 * Confirm dialog for logging out of the web client. When it closes, the dialog sends a logout
 * message to the web client, clears the stored web client session and hides the web-client status
 * text on the settings screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class LogoutDialog extends ConfirmCancelDialog {

	final SettingsFragment owner;

	public LogoutDialog(SettingsFragment settingsFragment,
			Activity activity, String positiveButtonText,
			String negativeButtonText) {
		super(activity, positiveButtonText, negativeButtonText);
		owner = settingsFragment;
	}

	@Override
	public boolean dismiss() {
		// The logout message is sent while the session is still set, and the session is cleared
		// only after that call returns.
		MessagesActivity.sendSimpleMessageToWebClient(
				WebMessageType.Logout, "0", (long) 0,
				200, "Logout");
		MessagesActivity.setWebClientSession(null);
		// The view is made INVISIBLE, not GONE, so it keeps its space in the layout.
		SettingsFragment.webClientStatusText.setVisibility(View.INVISIBLE);

		return super.dismiss();
	}

}
