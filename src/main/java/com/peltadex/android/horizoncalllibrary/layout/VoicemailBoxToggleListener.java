/*
 * Toggles the voicemail box feature. The stored setting is flipped at once; the server request
 * then runs on a single-thread executor, and the calling thread waits for it up to the TCP read
 * timeout. Success increments the account's action counter, while on error the task has already
 * flipped the setting back. The toggle view is then synced to the stored value, and a greeting
 * recording dialog opens when the feature ends up enabled.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.GreetingRecordDialog;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class VoicemailBoxToggleListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	VoicemailBoxToggleListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		// The flip happens before the request, so the task can restore the earlier value by
		// flipping it again if the request fails.
		boolean isChecked = UserSettingsStore.getBoolean(SettingKey.VoicemailBoxFeatureEnabled);
		UserSettingsStore.setBoolean(SettingKey.VoicemailBoxFeatureEnabled, !isChecked);

		// A new executor is created on each click and runs only this one task.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		VoicemailToggleTask voicemailToggleTask = new VoicemailToggleTask(this);
		Future<?> future=scheduler.submit(voicemailToggleTask);

		try
		{
			// Blocks the caller until the task returns or the read timeout in milliseconds passes.
			// A timeout throws and goes to the catch, which skips the view update and the dialog.
			ResponseStatus responseStatus =  (ResponseStatus) future.get(TcpConnection.readTimeout,TimeUnit.MILLISECONDS);

			if (responseStatus == null)
			{
				return;
			}
			else if (responseStatus == ResponseStatus.Error)
			{
				//The toggle task has already restored the setting
			}
			else
			{
				//Increment action counter
				CallSignaling.userAccount.incrementActionCounter(200);
			}

			// Read again because the task may have reverted the value, e.g. a flip to true that
			// failed is back to false here.
			isChecked = UserSettingsStore.getBoolean(SettingKey.VoicemailBoxFeatureEnabled);
			SettingsFragment.voicemailBoxToggle.setChecked(isChecked);

			//If enabling then launch greeting recording dialog
			if (isChecked)
			{
				// Only shown when the final stored value is enabled, so a failed enable never
				// opens the recording dialog.
				GreetingRecordDialog speakGreetingDialogue = new GreetingRecordDialog(fragment.getActivity(), Strings.VOICEMAIL_GREETING_NAME, Strings.VOICEMAIL_GREETING_PROMPT);

				speakGreetingDialogue.show();
			}
		}
		catch (Exception e1)
		{
			// Timeouts, interruption and task failures are all logged here and not rethrown to the
			// click handler.
			Session.logError(SettingsFragment.TAG, "Exception enabling voicemail box. ", e1);
		}
	}
}
