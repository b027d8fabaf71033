/*
 * Keeps one message row's on-screen state in step with its audio playback, as a timed task. Each
 * progress update refreshes the row's play time, progress bar, pause icons and loudspeaker icon.
 * On completion the task may mark the message as no longer new, then resets the row to its stopped
 * look. All row changes go through RowViewHelper against the static list view of
 * ConsumedAdvertsFragment, using the visible range captured at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.listtask.RowViewHelper;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundResProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;

import java.util.ArrayList;

public class PlaybackTask extends AbstractTimedTask {

	final ConsumedAdvertsFragment parent;
	protected int progress = 0;
	protected boolean loudspeakerOn = false;
	protected int firstVisible;
	protected int lastVisible;

	public PlaybackTask(ConsumedAdvertsFragment parent, int mActiveSession, int duration, boolean new_message, int type,
			String fileName, boolean isLoudspeakerOn) {
		super(mActiveSession, duration, new_message, type, fileName);
		
		this.parent = parent;
		// The first and last visible positions are captured once, here, and reused for every later
		// update.
		this.firstVisible = ConsumedAdvertsFragment.listView.getFirstVisiblePosition();
		this.lastVisible = ConsumedAdvertsFragment.listView.getLastVisiblePosition();
		RowViewHelper.findRowView(mActiveSession, ConsumedAdvertsFragment.listView, firstVisible, lastVisible);
		this.loudspeakerOn = isLoudspeakerOn;
	}

	protected void onDone(Boolean completed) {
		// The new-message flag is updated before the row is reset to its stopped look.
		endSessionIfIdle();
		updateStoppedViews();
	}

	protected void onProgress(Integer... progress) {
		// Only the first value of each progress update is kept; it feeds the progress bar.
		this.progress = progress[0];
		updatePlayingViews();
	}
	
	
	public void updatePlayingViews(){
		ArrayList<ViewProfile> viewList = new ArrayList<ViewProfile>();
		
		viewList.add(new TextProfile(ViewIds.textViewPlayTime, 
				0, formatElapsedTime()));
		viewList.add(new ProgressProfile(ViewIds.progressBarPlayback, 
				0, progress));
		viewList.add(new BackgroundResProfile(ViewIds.buttonPlay, 
				0, DrawableIds.pause));
		viewList.add(new BackgroundResProfile(ViewIds.buttonPlayBig, 
				0, DrawableIds.pause_dark));
		
		if (loudspeakerOn){
			viewList.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker, 
					0, DrawableIds.message_loudspeaker_on));
		}else{
			viewList.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker, 
					0, DrawableIds.message_loudspeaker_off));
		}
		
		// The row to change is located by startIndex within the recorded visible range.
		RowViewHelper.configureRow(startIndex, ConsumedAdvertsFragment.listView, firstVisible, lastVisible, viewList);
	}
	
	public void updateStoppedViews(){
		ArrayList<ViewProfile> viewList = new ArrayList<ViewProfile>();
		
		viewList.add(new TextProfile(ViewIds.textViewPlayTime, 
				0, parent.formatDuration(durationSeconds)));
		viewList.add(new ProgressProfile(ViewIds.progressBarPlayback, 
				0));
		viewList.add(new BackgroundResProfile(ViewIds.buttonPlay, 
				0, DrawableIds.play));
		viewList.add(new BackgroundResProfile(ViewIds.buttonPlayBig, 
				0, DrawableIds.play));
		
		// level decides the send-message area. Level 0 hides it (8 is View.GONE), and levels 3 or
		// 4 show it with the send background. Any other level leaves the area as it is.
		if (this.level == 0){
			viewList.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage,
					8));
		}else if (this.level == 4 || this.level == 3){
			viewList.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage,
					0, 
					DrawableIds.send));
		}
		
		RowViewHelper.configureRow(startIndex, ConsumedAdvertsFragment.listView, firstVisible, lastVisible, viewList);
	}
	
	public void endSessionIfIdle(){
		// The message is marked as not new only when endIndex is 0 and repeat is set.
		if(endIndex == 0){
			if (repeat){
				Session.updateMessageIsNew(startIndex, false);
			}
		}
	}
	
	/**
	 * Elapsed time is wall-clock time since startTime. For example, 125000 ms gives "02:05".
	 * Minutes wrap at 60, so 61 minutes show as "01".
	 */
	protected String formatElapsedTime(){
		long millisPlayed = System.currentTimeMillis() - startTime;
		long minutesPlayed = (millisPlayed/60000) % 60;
		long secondsPlayed = (millisPlayed/1000) % 60;
	
		return String.format("%02d", minutesPlayed) + ":" + String.format("%02d", secondsPlayed);
	}

	/**
	 * Forwards the untyped completion result to onDone as a Boolean.
	 */
	@Override
	protected void onPostExecute(Object o) {
		this.onDone((Boolean) o);
		
	}

	/**
	 * Forwards the untyped progress values to onProgress.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		this.onProgress((Integer[]) values);
	}
	
}
