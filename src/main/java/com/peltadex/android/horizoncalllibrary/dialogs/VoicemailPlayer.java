/*
 * Plays a voicemail clip in the background for AdvertDialog, drives its static progress bar and
 * time label, and starts a call once playback runs far enough. doInBackground calls play, progress
 * updates call updateProgress, completion calls finishPlayback, and cancellation routes to stop. A
 * static playing2 flag, checked and set under lock2, lets only one player play at a time across
 * instances.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;

public class VoicemailPlayer extends AbstractTimedTask
{

    protected int progress = 0;

    protected Activity activity;
    protected int messageId;
    protected long voicemailTime;
    protected boolean speakerOn = false;
    private static boolean playing2 = false;

    /**
     * Set only by the instance that claimed playing2, so the finishPlayback of a rejected player
     * does nothing.
     */
    private volatile boolean ownsPlayback = false;

    private static Object lock2 = new Object();

    public VoicemailPlayer(Activity activity, int messageId, long voicemailTime, int source, boolean autoDeleteMessages, int progressEventCount, String fileName, boolean speakerOn)
    {
	super(messageId, source, autoDeleteMessages, progressEventCount, fileName);
	this.activity = activity;
	this.messageId = messageId;
	this.voicemailTime = voicemailTime;
	this.speakerOn = speakerOn;
    }

    @Override
    protected Boolean play(PlaybackParams... params)
    {
	synchronized(lock2)
	{
	    // A second player returns false without playing while another holds the flag.
	    if(playing2)
	    {
		Session.logError(AdvertDialog.TAG, "Player already started. Exiting.");
		return false;
	    }
	    Session.logError(AdvertDialog.TAG, "Starting VoicemailPlayer...");
	    playing2 = true;
	    ownsPlayback = true;
	}
	return super.play(params);
    }

    @Override
    public void stop()
    {
	// Cleared without the lock, so a new player can start right after a stop.
	playing2 = false;
	super.stop();
    }

    protected void handleCancel(Boolean result)
    {
	stop();
    }

    protected void updateProgress(Integer... values)
    {
	progress = values[0];
	refreshProgress();
    }

    public void refreshProgress()
    {
	// Writes to whichever views the latest AdvertDialog stored.
	AdvertDialog.progressBar.setProgress(progress);
	AdvertDialog.timeText.setText(formatElapsed());
    }

    protected void finishPlayback(Boolean result)
    {
	if (!ownsPlayback)
	{
	    return;
	}

	long elapsed = System.currentTimeMillis() - startTime;

	// A call starts when progress reaches 90 or the elapsed time passes the clip length: with
	// durationSeconds 30, that is after 30000 ms.
	if (progress >= 90 || elapsed > durationSeconds * 1000)
	{
	    // start call
	    AdvertDialog.startCall(activity, messageId, voicemailTime);
	}
	playing2 = false;
	progress = 0;
	resetDisplay();
    }

    public void resetDisplay()
    {
	AdvertDialog.progressBar.setProgress(progress);
	AdvertDialog.timeText.setText("00:00");
    }

    protected String formatElapsed()
    {
	long elapsed = System.currentTimeMillis() - startTime;
	// For 125000 ms elapsed, seconds are 5 and minutes 2, giving "02:05"; minutes wrap at 60.
	int seconds = (int) (elapsed / (1000)) % 60;
	int minutes = (int) ((elapsed / (1000 * 60)) % 60);

	return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	return play((PlaybackParams[])params);
    }

    @Override
    protected void onCancelled(Object result)
    {
	handleCancel((Boolean) result);
    }

    @Override
    protected void onPostExecute(Object result)
    {
	finishPlayback((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
	updateProgress((Integer[])values);
    }

}
