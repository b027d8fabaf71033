/*
 * Reads the chosen progress media path from the settings on each tap. A Speex file goes to an
 * AbstractTimedTask for playback, and any other file to a MediaPlayer that releases itself when it
 * finishes. The player is not stored anywhere, so a second tap starts a second playback alongside
 * the first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;

import java.io.File;

/**
 * Listen to ring-back tune row: plays the chosen progress media, a recorded Speex clip or a picked
 * MP3. Nothing plays while none is chosen.
 */
class ListenRingBackTuneClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	ListenRingBackTuneClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		String path = UserSettingsStore.getString(SettingKey.ChosenCustomProgressMedia);
		// A null or empty setting, or a path whose file is gone, is logged and nothing plays.
		if (StringUtils.isEmpty(path) || !new File(path).exists())
		{
			Session.logError(SettingsFragment.TAG, "No progress media to play: " + path);
			return;
		}
		// Only the .spx suffix decides the Speex route; every other file, such as a picked MP3,
		// goes to MediaPlayer.
		if (path.endsWith(".spx"))
		{
			// All the timing arguments are zero and the path is the only real input; the empty
			// params array starts the task.
			new AbstractTimedTask(0, 0, false, 0, path).executeSafely(new PlaybackParams[0]);
		}
		else
		{
			// MediaPlayer.create prepares the player synchronously and returns null when the file
			// cannot be opened, which skips playback quietly.
			MediaPlayer player = MediaPlayer.create(fragment.getActivity(), Uri.fromFile(new File(path)));
			if (player != null)
			{
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						// Releasing on completion frees the native player, since nothing else
						// holds a reference to stop it.
						mp.release();
					}
				});
				player.start();
			}
		}
	}
}
