/*
 * Play-button handler for one named recording. It calls RecordingAdapter.playRecording with the
 * row's progress bar and button, so the playback task can swap their visibility while it runs.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

class PlayButtonClickListener implements View.OnClickListener {
	final RecordingAdapter adapter;
	final String name;
	final ProgressBar progressBar;
	final Button button;

	PlayButtonClickListener(RecordingAdapter adapter, String name,
			ProgressBar progressBar, Button button) {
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
