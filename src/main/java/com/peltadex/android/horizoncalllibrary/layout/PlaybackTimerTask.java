/*
 * Timed task that drives a playing message's row in the conversation list. Before running, it
 * turns the speakerphone on when an audio manager exists. Each progress update writes the elapsed
 * time and the progress value into the rows between startView and endView. On completion it
 * updates the new flag and chat counters, restores the duration text, hides the progress bar,
 * calls refreshAll and turns the speakerphone off.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.listtask.RowViewHelper;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;

import java.util.ArrayList;

public class PlaybackTimerTask extends AbstractTimedTask {
    protected int progress;

    protected int startView;
    protected int endView;
    /**
     * Supplies formatSeconds for the restored duration text, so it must be set before the task
     * finishes.
     */
    MessageConversationsFragment activity;
    /**
     * Passed as the first argument to both chat counter updates at the end.
     */
    protected int resultView;
    /**
     * Passed to the new flag update when that update runs.
     */
    protected int flagView;

    /**
     * All controls are hidden once the timer has completed
     */
    protected void onPlaybackEnded(Boolean result){
        hidePlaybackControls();
        resetPlaybackViews();
        MessageConversationsFragment.refreshAll();

        if(MessageConversationsFragment.audioManager != null){
            MessageConversationsFragment.audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Called from onProgressUpdate with the current playback progress
     */
    protected void setProgress(Integer... values) {
        progress = values[0].intValue();
        updatePlaybackViews();
    }

    public void updatePlaybackViews() {
        ArrayList<ViewProfile> viewList = new ArrayList<ViewProfile>();
        viewList.add(new TextProfile(ViewIds.textViewPlayTime, 0, formatElapsedTime()));
        viewList.add(new ProgressProfile(ViewIds.progressBarPlayback, 0, progress));
        RowViewHelper.configureRow(startIndex, MessageConversationsFragment.conversationList, startView, endView, viewList);
    }

    public void resetPlaybackViews() {
        ArrayList<ViewProfile> viewList = new ArrayList<ViewProfile>();
        viewList.add(new TextProfile(ViewIds.textViewPlayTime, 0, activity.formatSeconds(durationSeconds)));
        // INVISIBLE keeps the bar's space in the row.
        viewList.add(new ProgressProfile(ViewIds.progressBarPlayback, View.INVISIBLE));
        RowViewHelper.configureRow(startIndex, MessageConversationsFragment.conversationList, startView, endView, viewList);
    }

    /**
     * Marks the played message as read and resets the chat's new voicemail and text counters.
     */
    public void hidePlaybackControls() {
        // The new flag is cleared only when endIndex is 0 and repeat is set; both counter updates
        // with -1 always run.
        if (endIndex == 0 && repeat) {
            Session.updateMessageIsNew(flagView, false);
        }
        Session.updateChatNewVoicemails(resultView, -1);
        Session.updateChatNewTextMessages(resultView, -1);
    }

    protected String formatElapsedTime() {
        // Example: 125000 ms gives 125 % 60 = 5 seconds and 2 minutes, so "02:05"; the minutes
        // wrap at 60.
        long elapsedMillis = System.currentTimeMillis() - startTime;
        int seconds = (int) (elapsedMillis / 1000) % 60;
        int minutes = (int) ((elapsedMillis / (1000 * 60)) % 60);
        return (String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    @Override
    protected void onPostExecute(Object result) {
        onPlaybackEnded((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        // Base setup runs before the speakerphone is switched on.
        super.onPreExecute();
        if(MessageConversationsFragment.audioManager != null){
            MessageConversationsFragment.audioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // Only the first element of the Integer array is read.
        setProgress((Integer[])values);
    }

    protected PlaybackTimerTask() {
        super(0, 0, false, 0, null);
    }

}
