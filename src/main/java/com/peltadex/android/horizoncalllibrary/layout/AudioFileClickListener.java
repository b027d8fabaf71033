/*
 * Plays a recorded audio file picked from a list. The clicked position indexes
 * outer.recordingFiles, the speakerphone is switched on, and a MixedPlaybackRunnable for that file
 * runs off the UI thread on a newly created single-thread executor.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AudioFileClickListener implements AdapterView.OnItemClickListener {

	final MoreActivity outer;
	
	AudioFileClickListener(MoreActivity _outer){
		this.outer = _outer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// Position must be a valid index into recordingFiles, so the list's items and this array
		// have to stay in step.
		File selected = outer.recordingFiles[position];
		AudioManager _audioManager = (AudioManager)Session.getContext().getSystemService(Context.AUDIO_SERVICE);
		_audioManager.setSpeakerphoneOn(true);
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new MixedPlaybackRunnable(this, selected));
	}
}
