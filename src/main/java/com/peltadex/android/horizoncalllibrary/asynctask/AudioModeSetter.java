/*
 * Runnable that acts only when DeviceQuirks.needsUnmutedMic() is true: it clears the microphone
 * mute on both sides of switching to communication mode, then raises the suggested stream volume.
 * The AudioManager is read from Session once, at construction.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.annotation.SuppressLint;
import android.media.AudioManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;

class AudioModeSetter implements Runnable {

	final CallTask owner;
	private final AudioManager audioManager;
	
	AudioModeSetter(CallTask owner){
		this.owner = owner;
		audioManager = Session.audioManager;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void run() {
		// On devices that need it, force communication mode with the microphone unmuted
		if(DeviceQuirks.needsUnmutedMic()){
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setMicrophoneMute(false);
			
			// Twenty single raise steps with flags 0, so no volume panel is shown.
			for(int i = 0; i < 20; ++i)
				audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.USE_DEFAULT_STREAM_TYPE, 0);	
		}
	}	
}
