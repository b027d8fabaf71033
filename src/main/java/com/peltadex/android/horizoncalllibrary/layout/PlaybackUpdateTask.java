/*
 * Drives the playback controls of one row in ActiveAdvertsFragment's adverts list while a timed
 * playback runs. Progress updates from the base task go through setProgress to
 * updatePlayingControls, which shows elapsed time, progress and pause icons. Completion goes
 * through refreshControls, which may mark the message as no longer new and then restores the play
 * icons and the full duration. Each update is a list of view profiles applied to the row at
 * startIndex.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.listtask.RowViewHelper;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundResProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;

import java.util.ArrayList;

public class PlaybackUpdateTask extends AbstractTimedTask {

	final ActiveAdvertsFragment owner;
	
	protected int progress = 0;
	protected boolean loudspeakerOn = false;
	protected int firstVisible;
	protected int lastVisible;
	
	public PlaybackUpdateTask(ActiveAdvertsFragment activeAdverts, int startIndex,
			int endIndex, boolean repeat, int initialDelay,
			String closingMessage,
			boolean loudspeakerOn) {
		super(startIndex, endIndex, repeat, initialDelay, closingMessage);
		this.owner = activeAdverts;
		// The visible range is captured once here and reused by every later row update.
		firstVisible = ActiveAdvertsFragment.advertsList.getFirstVisiblePosition();
		lastVisible = ActiveAdvertsFragment.advertsList.getLastVisiblePosition();
		
		RowViewHelper.findRowView(startIndex, ActiveAdvertsFragment.advertsList, firstVisible, lastVisible);
		
		this.loudspeakerOn = loudspeakerOn;
	}

	/**
	 * endSession runs before the stopped controls are drawn; the Boolean result is not read.
	 */
	protected void refreshControls(Boolean result) {
		endSession();
		updateStoppedControls();
	}

	/**
	 * Only the first value is used; an empty array throws.
	 */
	protected void setProgress(Integer... values) {
		progress = values[0];
		
		updatePlayingControls();
	}
	
	public void updatePlayingControls() {
		ArrayList<ViewProfile> viewProfiles = new ArrayList<ViewProfile>();
		viewProfiles.add(new TextProfile(ViewIds.textViewPlayTime,View.VISIBLE,elapsedTimeText()));
		
		viewProfiles.add(new ProgressProfile(ViewIds.progressBarPlayback,View.VISIBLE,progress));
		
		viewProfiles.add(new BackgroundResProfile(ViewIds.buttonPlay,View.VISIBLE,DrawableIds.pause));
		viewProfiles.add(new BackgroundResProfile(ViewIds.buttonPlayBig,View.VISIBLE,DrawableIds.pause_dark));
		// The icon reflects loudspeakerOn, which nothing in this class changes after construction.
		if (loudspeakerOn) {
			viewProfiles.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker,	View.VISIBLE,DrawableIds.message_loudspeaker_on));
		} else {
			viewProfiles.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker,	View.VISIBLE,DrawableIds.message_loudspeaker_off));
		}
		
		RowViewHelper.configureRow(startIndex, ActiveAdvertsFragment.advertsList, firstVisible, lastVisible, viewProfiles);
		
	}
	
	public void updateStoppedControls() {
		ArrayList<ViewProfile> viewProfiles = new ArrayList<ViewProfile>();
		viewProfiles.add(new TextProfile(ViewIds.textViewPlayTime,View.VISIBLE,owner.formatSeconds(durationSeconds)));
		viewProfiles.add(new ProgressProfile(ViewIds.progressBarPlayback,View.VISIBLE));
		viewProfiles.add(new BackgroundResProfile(ViewIds.buttonPlay,View.VISIBLE,DrawableIds.play));
		viewProfiles.add(new BackgroundResProfile(ViewIds.buttonPlayBig,View.VISIBLE,DrawableIds.play));
		
		// Level 0 hides the send layout, and level 3 or 4 shows it with the send drawable; any
		// other level adds no profile, so the layout stays as it was.
		if(level == 0)
		{
			viewProfiles.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage,View.GONE));
		}else if (level == 4 || level == 3){
			viewProfiles.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage,View.VISIBLE,DrawableIds.send));
		}
		
		RowViewHelper.configureRow(startIndex, ActiveAdvertsFragment.advertsList, firstVisible, lastVisible, viewProfiles);
		
	}

	public void endSession()
	{
		// Only when endIndex is 0 and repeat is set is the message at startIndex marked as not
		// new.
		if(endIndex == 0 && repeat == true)
		{
			Session.updateMessageIsNew(startIndex, false);
		}
		
	}
	/**
	 * Minutes wrap at 60: 125,400 ms gives 125 s, shown as "02:05", and 3,725,000 ms gives 62 min
	 * 5 s, also shown as "02:05".
	 */
	protected String elapsedTimeText() 
    {
		
    	long elapsedTimeMillis = System.currentTimeMillis() - startTime;
    	int seconds = (int) (elapsedTimeMillis / 1000) % 60 ;
    	int minutes = (int) ((elapsedTimeMillis / (1000*60)) % 60);
    
    	String returnVal =	String.format("%02d", minutes) + ":" +
    						String.format("%02d", seconds);
    		
    	return returnVal;
    }
	
	/**
	 * Base task callbacks are routed here, with the result cast to Boolean and the values cast to
	 * Integer[].
	 */
	@Override
    protected void onPostExecute(Object result) {
		refreshControls((Boolean)result);
    }
    
    @Override
    protected void onProgressUpdate(Object[] values) {
    	setProgress((Integer[])values);
    }
}
