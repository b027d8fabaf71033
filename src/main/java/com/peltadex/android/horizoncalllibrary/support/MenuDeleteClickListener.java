/*
 * Delete action in the recording menu. It removes the recording at its stored list position and
 * name through the adapter, then closes the adapter's current menu dialog.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class MenuDeleteClickListener implements View.OnClickListener {
	final RecordingAdapter adapter;
	final int position;
	final String name;

	MenuDeleteClickListener(RecordingAdapter adapter, int position, String name) {
		this.adapter = adapter;
		this.position = position;
		this.name = name;
	}

	@Override
	public void onClick(View v) {
		this.adapter.deleteRecording(this.position, this.name);
		// menuDialog is the dialog last set by showRecordingMenu, which holds this button.
		this.adapter.menuDialog.close();
	}
}
