/*
 * Plays a voicemail as a timed task and mirrors its state in the matching row of
 * MessagesActivity.messageList. onPreExecute takes audio focus and starts Bluetooth SCO, and
 * progress updates redraw the row with playing controls. On completion, the row switches to
 * stopped controls and focus and SCO are released. RowViewHelper applies the row changes, which
 * are built as ViewProfile lists, using the visible range captured at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.listtask.RowViewHelper;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.BackgroundResProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;

import java.util.ArrayList;

public class VoicemailPlayerTask extends AbstractTimedTask {

	final MessagesActivity outer;
	
	protected final String messageText;
	protected int progress = 0;
	protected boolean loudspeaker = false;
	/**
	 * These initializers run when the task is built, so the range is a snapshot; if the list
	 * scrolls later, row lookups still use these bounds.
	 */
	protected int firstVisible = MessagesActivity.messageList.getFirstVisiblePosition();
    protected int lastVisible = MessagesActivity.messageList.getLastVisiblePosition();
    
	public VoicemailPlayerTask(MessagesActivity _outer, int _startIndex, int _endIndex, boolean _repeat, int _level, String _filename, boolean _loudspeaker) {
		super(_startIndex, _endIndex, _repeat, _level, _filename);
		this.outer = _outer;
		// The row at startIndex must be found within that range, because its message text is read
		// here.
		TextView textView = (TextView)RowViewHelper.findRowView(_startIndex,
    			MessagesActivity.messageList, firstVisible, lastVisible)
				.findViewById(ViewIds.textViewMessage);
		messageText = textView.getText().toString();
		this.loudspeaker = _loudspeaker;
	}

	/**
	 * Reverses onPreExecute: after the row shows stopped controls, the requested audio focus is
	 * abandoned and Bluetooth SCO is turned off.
	 */
	protected void onPlaybackFinished(Boolean privateFlag) {
		stopPlayback();
		showStoppedControls();
        Session.audioManager.abandonAudioFocus(Session.audioFocusListener);
        Session.disableBluetoothSco(Session.audioManager);
	}

	protected void onPlaybackProgress(Integer... progress) {
		// Only the first value is kept; it feeds the progress bar on the next redraw.
		this.progress = progress[0];
		showPlayingControls();
	}

	/**
	 * Flips the flag and returns the new value; within this class it only selects the loudspeaker
	 * icon drawn by showPlayingControls.
	 */
	public boolean toggleLoudspeaker(){
		loudspeaker = !loudspeaker;
		return loudspeaker;
	}
	
	public void showPlayingControls() {
		ArrayList<ViewProfile> viewChanges = new ArrayList<ViewProfile>();
	
		// Each redraw rebuilds the full list of changes, so the row always reflects the current
		// progress and loudspeaker flag.
		viewChanges.add(new TextProfile(ViewIds.textViewPlayTime, View.VISIBLE, formatElapsedTime()));
		viewChanges.add(new BackgroundProfile(ViewIds.linearLayoutPlayMessage, View.VISIBLE, DrawableIds.pause));
		viewChanges.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage, View.GONE));
        viewChanges.add(new ProgressProfile(ViewIds.progressBarPlayback, View.VISIBLE, progress));
        if (loudspeaker){
        	viewChanges.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker, View.VISIBLE, DrawableIds.message_loudspeaker_on));
        }
        else{
        	viewChanges.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker, View.VISIBLE, DrawableIds.message_loudspeaker_off));
        }

        RowViewHelper.configureRow(startIndex, MessagesActivity.messageList, firstVisible, lastVisible, viewChanges);
	}

    public void showStoppedControls() {
        ArrayList<ViewProfile> viewChanges = new ArrayList<ViewProfile>();
        
        // The stopped state shows the total duration instead of the elapsed time, and hides the
        // loudspeaker button.
        viewChanges.add(new TextProfile(ViewIds.textViewPlayTime, View.VISIBLE, MessagesActivity.formatSeconds(durationSeconds)));
        viewChanges.add(new BackgroundProfile(ViewIds.linearLayoutPlayMessage, View.VISIBLE, DrawableIds.play));
        viewChanges.add(new ProgressProfile(ViewIds.progressBarPlayback, View.VISIBLE));
        viewChanges.add(new BackgroundResProfile(ViewIds.buttonLoudspeaker, View.GONE));

        // Level 0 hides the send control and levels 3 or 4 show it; any other level leaves the
        // send control as it was.
        if (level == 0) {
        	viewChanges.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage, View.GONE));
        }
        else if ((level == 4) || (level == 3)) {
        	viewChanges.add(new BackgroundProfile(ViewIds.linearLayoutSendMessage, View.VISIBLE, DrawableIds.send));
        }

        RowViewHelper.configureRow(startIndex, MessagesActivity.messageList, firstVisible, lastVisible, viewChanges);
    }
    
    public void stopPlayback(){
    	// The private flag for startIndex is cleared only for a repeating task whose endIndex is
    	// 0.
    	if ((endIndex == 0) && (repeat)) {
    		Session.setPrivateFlag(startIndex, false);
    	}
    }

    protected String formatElapsedTime() {
        // Elapsed time since startTime wraps every hour. For example, 125000 ms gives 2 minutes
        // and 5 seconds, shown as 02:05.
        long elapsed = System.currentTimeMillis() - startTime;
        int seconds = (int)(elapsed / 1000) % 60 ;
        int minutes = (int)((elapsed / (1000*60)) % 60);        
        String elapsedTime = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        return elapsedTime;
    }

	@Override
	protected void onPostExecute(Object privateFlag) {
		onPlaybackFinished((Boolean) privateFlag);
	}

	@Override
	protected void onPreExecute() {
        // The shared AudioManager is created here if it is missing, so that onPlaybackFinished can
        // use Session.audioManager later.
        if (Session.audioManager == null) {
        	Session.audioManager = (AudioManager)Session.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        // Transient focus on the music stream. A refusal is only logged, and setup continues,
        // including starting Bluetooth SCO.
        int response = Session.audioManager.requestAudioFocus(
        		Session.audioFocusListener,
        		AudioManager.STREAM_MUSIC,
        		AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (response != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Session.logError(MessagesActivity.logTag, "Failed to get audio focus.");
        }
        Session.startBluetoothSco(Session.audioManager);
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		onPlaybackProgress((Integer) progress[0]);
	}

}
