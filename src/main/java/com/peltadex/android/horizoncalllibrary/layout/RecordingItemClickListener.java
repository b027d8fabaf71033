/*
 * When the user taps a recording in the list, this listener turns the speakerphone on and hands
 * the matching recording folder to a RecordingPlayer on a background thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Service;
import android.media.AudioManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RecordingItemClickListener implements OnItemClickListener {
  final SettingsMainActivity activity;

  RecordingItemClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// The list position is used directly as an index into recordingFiles, so the list rows must be
	// in the same order as that array.
	File recording = activity.recordingFiles[position];
	AudioManager audioManager = (AudioManager) Session.getContext().getSystemService(Service.AUDIO_SERVICE);
	// The speakerphone is switched on before playback starts, so the mixed audio comes from the
	// speaker.
	audioManager.setSpeakerphoneOn(true);
	// Each tap creates a new single-thread executor, so a second tap plays on its own thread while
	// the first one may still be playing.
	ExecutorService executorService = Executors.newSingleThreadExecutor();
	executorService.execute(new RecordingPlayer(this, recording));
}
}
