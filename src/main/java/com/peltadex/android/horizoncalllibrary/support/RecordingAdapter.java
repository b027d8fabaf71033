/*
 * List adapter for saved call recordings. Each item names a directory under
 * MediaStorage.recordingsDir that holds a player PCM file and a mic PCM file. getView fills a row
 * with the name and date split from the item string and attaches click, play and long-press
 * listeners. A long press opens a one-button menu whose delete action removes both files, the
 * directory and the list entry. Playback runs in a MixPlaybackTask.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingAdapter extends ArrayAdapter<String> {
	/**
	 * Log tag that MixPlaybackTask uses for playback errors.
	 */
	final String TAG = RecordingAdapter.class.getName();

	protected Activity activity;
	protected List<String> recordings;
	protected RecordingMenuDialog menuDialog;

	public RecordingAdapter(Activity activity, int resource,
			int textViewResourceId, List<String> objects) {
		super(activity, resource, textViewResourceId, objects);

		this.activity = activity;
		// The same list object is handed to the base adapter, so removing from it in
		// deleteRecording changes what the list shows.
		this.recordings = objects;
	}

	protected void deleteRecording(int position, String recording) {
		File file;

		String fileName = MediaStorage.recordingsDir + recording
				+ "/record_player.pcm";
		file = new File(fileName);
		// Each file is deleted only when it exists, and the result of delete is not checked.
		if (file != null && file.exists()) {
			file.delete();
		}

		fileName = MediaStorage.recordingsDir + recording + "/record_mic.pcm";
		file = new File(fileName);
		if (file != null && file.exists()) {
			file.delete();
		}

		// The directory goes last because File.delete removes a directory only when it is empty.
		file = new File(MediaStorage.recordingsDir + recording);
		if (file != null && file.exists()) {
			file.delete();
		}
		// Removes by the index captured when getView built the row's long-press listener.
		this.recordings.remove(position);

		// Makes the list redraw without the removed row.
		notifyDataSetChanged();
	}

	protected void playRecording(String fileName, ProgressBar progressBar,
			Button button) {
		// Each call starts a new task. The empty Integer array only fills execute's parameter.
		new MixPlaybackTask(this, fileName, progressBar, button).execute(new Integer[0]);
	}

	protected void showRecordingMenu(int position, String fileName) {
		ArrayList<NavButton> menuButtons = new ArrayList<NavButton>();
		NavButton menuButton;
		// Dimension resources come back in pixels as floats and are truncated to int.
		final int width = (int) activity.getResources().getDimension(
				DimenResources.MenuButtonWidth);
		final int height = (int) activity.getResources().getDimension(
				DimenResources.MenuButtonHeight);

		menuButton = new NavButton(activity, Strings.deleteLabel);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width,
				height);
		// A 3-pixel top margin above the button.
		layout.setMargins(0, 3, 0, 0);
		menuButton.setLayoutParams(layout);
		menuButton.setOnClickListener(new MenuDeleteClickListener(this,
				position, fileName));

		menuButtons.add(menuButton);

		// Kept in menuDialog so MenuDeleteClickListener can close it after deleting. Each call
		// replaces the previous reference.
		this.menuDialog = new RecordingMenuDialog(activity, "", menuButtons);
		this.menuDialog.show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses a recycled row when one is given, otherwise inflates a new one.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					LayoutResources.recording_listitem, parent, false);
		} else {
			view = convertView;
		}

		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(ViewIds.progressBarPlayback);
		final TextView textViewName = (TextView) view
				.findViewById(ViewIds.textViewDisplayName);
		final TextView textViewDateTime = (TextView) view
				.findViewById(ViewIds.textViewDateTime);
		final Button buttonPlay = (Button) view.findViewById(ViewIds.buttonPlay);

		// item names have the form "<name>_<date>_<time>"
		final String item = this.recordings.get(position);
		// Example: "a_b_c" shows "a" as the name and "b c" as date and time. An item with fewer
		// than three parts throws ArrayIndexOutOfBoundsException on these lines.
		final String displayName = item.split("_")[0];
		final String date = item.split("_")[1];
		final String time = item.split("_")[2];

		textViewName.setText(displayName);
		textViewDateTime.setText(date + " " + time);
		
		// Listeners are rebuilt on every bind, so a recycled row always carries its current item
		// and position.
		view.setOnClickListener(new PlaybackClickListener(this, item, progressBar, buttonPlay));
		buttonPlay.setOnClickListener(new PlayButtonClickListener(this, item, progressBar, buttonPlay));
		view.setOnLongClickListener(new RecordingLongClickListener(this, position, item));

		// The prepared row goes to ArrayAdapter.getView as convertView. The base class then sets
		// the TextView with the constructor's textViewResourceId to the item's full string and
		// returns the row.
		return super.getView(position, view, parent);
	}
}
