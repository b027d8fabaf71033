/*
 * Click handler that ends a voicemail recording and decides what happens to the file. It sets the
 * shared counter to -1, stops the recorder, waits one second and logs the file's size and
 * duration. It then either gives the outbox path to the contact chooser or forwards it to
 * MessagesActivity.currentNumber, depending on chooseContactEnabled. Every path finishes the
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;

class VoicemailStopClickListener implements View.OnClickListener {
	
	final VoicemailRecorder recorder;
	final QuickVoicemailActivity activity;
	final String voicemailNumber;

	VoicemailStopClickListener(QuickVoicemailActivity quickVoicemailActivity, VoicemailRecorder voicemailRecorder, String voicemailNumber) {
		this.activity = quickVoicemailActivity;
		this.recorder = voicemailRecorder;
		this.voicemailNumber = voicemailNumber;
	}

	@Override
	public void onClick(View e) {
		QuickVoicemailActivity.elapsedSeconds = -1;
		
		recorder.stopRecording();
		
        // Blocks the clicking thread for one second before the file is examined. On interrupt the
        // flag is restored and the click carries on.
        try { Thread.sleep(1000); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }

        File recordedFile = new File(MediaStorage.getOutboxDir() + activity.recorder.getFileName());

        Session.logError(QuickVoicemailActivity.chooserClassName, "Voicemailfile: " + voicemailNumber + ", recordedFile: " + recordedFile.getName() + ", recordedFile Size:" + recordedFile.length() + ", Duration: " + recorder.getDurationSeconds());
        // Both a non-blank number and a positive duration are required. Otherwise the recording is
        // not sent and tempFileName is cleared.
        if(StringUtils.isNotBlank(voicemailNumber) &&
            recorder.getDurationSeconds() > 0)
        {
        	// Show the contact chooser for the new voicemail
        	if(activity.chooseContactEnabled) {
        		QuickVoicemailActivity.openContactChooser(MediaStorage.getOutboxDir() + activity.recorder.getFileName());
        	}
        	// Forward the new voicemail to the current number
        	else {
        		activity.forwardVoicemail(MessagesActivity.currentNumber, MediaStorage.getOutboxDir() + activity.recorder.getFileName());
        	}

            // We are done here
            activity.finish();
        } else {
            // Clear the temp file name since it was never used
            activity.tempFileName = "";

            // We are done here
            activity.finish();
        }
	}

}
