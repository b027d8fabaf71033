/*
 * Runs a greeting recording through the GreetingState steps. createView wires the record button to
 * toggleRecording. A first click moves PreRecord to Recording and starts the recorder. A second
 * click moves Recording to Confirming, stops the recorder and disables the button, so the cycle
 * cannot start again in the same dialog. onConfirm first stops a recording that is still running.
 * Then, only in Confirming, it builds the outbox file name from the recorded duration and passes
 * it to a DataMessageUploader on a pool thread. onCancel stops the recorder whatever the state is.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;

/**
 * Records the voicemail greeting: the record button starts and then stops the recording, confirm
 * uploads it as a VoiceMailGreeting to the user's own number, cancel drops it.
 */
public class GreetingRecordDialog extends ConfirmCancelDialog
{
    /**
     * Base name handed to the recorder; onConfirm derives the uploaded file name from it.
     */
    static final String FILE_NAME = "voicemail_greeting.spx";

    protected Button recordButton;
    GreetingState state;
    private final VoicemailRecorder recorder;

    public GreetingRecordDialog(Activity activity, String title, String message)
    {
	super(activity, title, message);
	state = GreetingState.PreRecord;
	// One recorder per dialog, created with -1 and the base name as given; Confirming has no
	// branch back, so it records at most once.
	recorder = new VoicemailRecorder(-1, FILE_NAME);
    }

    @Override
    protected View createView()
    {
	View view = super.createView();
	// When the base view is null, recordButton stays null and no click listener is attached.
	if (view != null)
	{
	    recordButton = (Button) view.findViewById(ViewIds.buttonRecord);
	    recordButton.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    toggleRecording();
		}
	    });
	}
	return view;
    }

    void toggleRecording()
    {
	if (state == GreetingState.PreRecord)
	{
	    state = GreetingState.Recording;
	    recordButton.setSelected(true);
	    // The state is switched before the recorder starts, so the next click takes the stop
	    // branch.
	    recorder.executeSafely(new String[] { "" });
	}
	else if (state == GreetingState.Recording)
	{
	    state = GreetingState.Confirming;
	    recordButton.setSelected(false);
	    // The button is disabled so no further click reaches toggleRecording, which has no branch
	    // for Confirming anyway.
	    recordButton.setEnabled(false);
	    recorder.stopRecording();
	}
    }

    /**
     * Sends the recording once it is stopped; before that confirm only closes the dialog.
     */
    @Override
    protected boolean onConfirm()
    {
	// A confirm during recording stops it first, so the state falls through to Confirming and the
	// partial recording is sent.
	if (state == GreetingState.Recording)
	    toggleRecording();
	if (state == GreetingState.Confirming)
	{
	    // The recorder names the file after its length, as "voicemail_greeting_12.spx".
	    int seconds = recorder.getDurationSeconds();
	    // A duration of 0 or less keeps the plain base name; 5 seconds gives
	    // voicemail_greeting_5.spx.
	    String file = seconds > 0 ? FILE_NAME.replace(".spx", "_" + seconds + ".spx") : FILE_NAME;
	    // The recipient is the user's own extension, read as a long and sent as text.
	    String ownNumber = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
	    DataMessageUploader uploader = new DataMessageUploader(activityRef.get(), 0, ownNumber, "",
		    MessageType.VoiceMailGreeting.getCode(), MediaStorage.getOutboxDir() + file, "", 0, true, 0);
	    uploader.setDuration(seconds);
	    // Runs on the pool, so onConfirm goes on to the base handling without waiting for the
	    // upload.
	    uploader.executeOnPool(new Void[0]);
	}
	return super.onConfirm();
    }

    @Override
    protected void onCancel()
    {
	// Stops the recorder before the base cancel handling, whether it was recording or not.
	recorder.stopRecording();
	super.onCancel();
    }

    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_record_greeting;
    }
}
