/*
 * Row click handler that starts the same playback as the play button. It passes the recording
 * name, progress bar and button to RecordingAdapter.playRecording.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

class PlaybackClickListener implements View.OnClickListener {
	
	final RecordingAdapter adapter;
	final String name;
	final ProgressBar progressBar;
	final Button button;

	PlaybackClickListener(RecordingAdapter adapter, String name, ProgressBar progressBar, Button button) {
		this.adapter = adapter;
		this.name = name;
		this.progressBar = progressBar;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		this.adapter.playRecording(this.name, this.progressBar, this.button);
	}
}
