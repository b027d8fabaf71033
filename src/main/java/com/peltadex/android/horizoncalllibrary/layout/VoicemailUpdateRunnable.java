/*
 * Runnable that asks the voicemail activity to fade out its send button, the same action
 * AnimationEndListener takes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class VoicemailUpdateRunnable implements Runnable {
	
	final QuickVoicemailActivity activity;

	VoicemailUpdateRunnable(QuickVoicemailActivity quickVoicemailActivity) {
		this.activity = quickVoicemailActivity;
	}

	@Override
	public void run() {
		// Remove the send button
        activity.fadeOutSendButton();
	}
}
