/*
 * Sends the toggle-voicemail-box request and reports the result as OK or Error. On a missing or
 * error response it reverts the setting the listener flipped, by flipping it once more.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

class VoicemailToggleTask implements Callable
{
	final VoicemailBoxToggleListener owner;

	VoicemailToggleTask(VoicemailBoxToggleListener owner)
	{
		this.owner = owner;
	}

	public ResponseStatus runVoicemailToggle()
	{
		// Starts as Error, so only a present, non-error response turns the result into OK.
		ResponseStatus returnStatus = ResponseStatus.Error;

		SimpleGroupAdminRequest simpleGroupAdminRequest =
			new SimpleGroupAdminRequest(RequestType.ToggleVoicemailBoxEnabled);

		// The response is checked straight after send returns.
		simpleGroupAdminRequest.send();

		//Ensure the response was received
		if (simpleGroupAdminRequest.getResponse() == null ||
				simpleGroupAdminRequest.getResponse().getStatus() == ResponseStatus.Error)
		{
			//Undo the action to restore what the current state is
			boolean isChecked = UserSettingsStore.getBoolean(SettingKey.VoicemailBoxFeatureEnabled);
			// Flipping again undoes the listener's earlier flip, e.g. a value changed from false
			// to true before the call goes back to false.
			UserSettingsStore.setBoolean(SettingKey.VoicemailBoxFeatureEnabled, !isChecked);
		}
		else
		{
			// Any response status other than Error counts as success.
			returnStatus = ResponseStatus.OK;
		}

		//Return the status indicating success / failure
		return returnStatus;
	}

	@Override
	public Object call()
	{
		// Callable entry point for the executor; the result is returned as Object and cast back to
		// ResponseStatus by the caller.
		return runVoicemailToggle();
	}
}
