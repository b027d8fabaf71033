/*
 * Main-looper handler that advances the shared elapsed-seconds counter on each message and shows
 * the new value as mm:ss.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Strings;

final class VoicemailTimerHandler extends Handler {

	VoicemailTimerHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public void handleMessage(Message msg) {
		int elapsedSeconds = ++QuickVoicemailActivity.elapsedSeconds;

		int minutes = elapsedSeconds / 60;
		int seconds = elapsedSeconds % 60;
		// For example, 75 seconds gives 1 minute and 15 seconds, shown as 01:15. A counter reset
		// to -1 next shows 00:00.
		final String timeLabel = String.format("%02d:%02d", minutes, seconds);
		
		QuickVoicemailActivity.instance.getRecordingTimeView().setText(Strings.recordingTimeLabel+": " + timeLabel);
	}

}
