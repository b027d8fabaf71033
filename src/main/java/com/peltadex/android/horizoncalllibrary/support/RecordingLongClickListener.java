package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

/**
 * Long-press that opens the delete menu for a recording.
 */
class RecordingLongClickListener implements View.OnLongClickListener {
	final RecordingAdapter adapter;
	final int position;
	final String name;

	RecordingLongClickListener(RecordingAdapter adapter, int position,
			String name) {
		this.adapter = adapter;
		this.position = position;
		this.name = name;
	}

	@Override
	public boolean onLongClick(View v) {
		this.adapter.showRecordingMenu(this.position, this.name);
		// Returning true consumes the press, so the row's click listener does not also fire.
		return true;
	}
}
