/*
 * Scans the outbox for greeting recordings and hands the newest one to an AbstractTimedTask for
 * playback; when there are none, the tap is logged and nothing plays.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;

import java.io.File;

/**
 * Listen to voicemail row: plays the voicemail greeting recorded last, which GreetingRecordDialog
 * left in the outbox as voicemail_greeting[_seconds].spx.
 */
class ListenVoicemailClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	ListenVoicemailClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		File latest = null;
		// listFiles returns null when the outbox directory is missing or can't be read, which
		// leads to the nothing-recorded branch.
		File[] files = new File(MediaStorage.getOutboxDir()).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// The name must be voicemail_greeting.spx or carry an underscore and digits, such
				// as voicemail_greeting_30.spx; a name like voicemail_greeting_.spx does not
				// match. The strict comparison keeps the first file listed when two share a
				// modification time.
				if (file.getName().matches("voicemail_greeting(_\\d+)?\\.spx")
						&& (latest == null || file.lastModified() > latest.lastModified()))
				{
					latest = file;
				}
			}
		}
		if (latest == null)
		{
			Session.logError(SettingsFragment.TAG, "No voicemail greeting recorded");
			return;
		}
		// The path is joined by plain concatenation, so getOutboxDir must end with a separator for
		// the file to be found.
		new AbstractTimedTask(0, 0, false, 0, MediaStorage.getOutboxDir() + latest.getName()).executeSafely(new PlaybackParams[0]);
	}
}
