/*
 * Decodes Speex audio and plays it on the voice-call stream. The constructor sets up the codec
 * from user settings, then opens and starts a mono 16-bit 8000 Hz AudioTrack. Callers set a decode
 * buffer, decode chunks and write PCM, and release tears down both the track and the codec. pause
 * and resume act only from the matching play state.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

public class SpeexPlayer {
	protected Speex speex;
	protected AudioTrack audioTrack = null;

	public SpeexPlayer() {
		this.speex = new Speex();
		boolean mode_48000 = false;
		boolean enableKhronos = false;
		// The 48000 flag passed to the codec is true on Lollipop and later. enableKhronos always
		// stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mode_48000 = true;
		}
		this.speex.initCodec(UserSettingsStore
				.getInt(SettingKey.CallQuality), UserSettingsStore
				.getInt(SettingKey.EchoTailLength), UserSettingsStore
				.getInt(SettingKey.EchoDelayBufferSize), false, enableKhronos, mode_48000);
		
		// The buffer is at least 640 bytes (twice 320), or the platform minimum when that is
		// larger. Example: a minimum of 1024 gives 1024.
		int speexFrame = 320;
		int audioSize = Math.max(speexFrame * 2,
				AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT));

		this.audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				audioSize, AudioTrack.MODE_STREAM);

		int state = this.audioTrack.getState();
		// Any state other than initialized is logged; playback starts only when
		// initialized.
		if (state != AudioTrack.STATE_INITIALIZED) {
			Session.logError("SpeexPlayer",
					"AudioRecord failed with error: " + this.audioTrack.getState());
		} else {
			// Playback starts here, so writes can begin right after construction.
			this.audioTrack.play();
		}
	}

	public int getDecodedPosition() {
		// Adds one to chunkCharPtr when chunkBitPtr is above zero, so a partly used unit counts as
		// used. Example: 10 and 3 give 11, while 10 and 0 give 10.
		int decodedPosition = this.speex.chunkCharPtr();

		if (this.speex.chunkBitPtr() > 0) {
			decodedPosition = decodedPosition + 1;
		}

		return decodedPosition;
	}

	public int decodeChunk(byte[] speexBuffer) {
		return this.speex.decodeChunk(speexBuffer);
	}

	public void setDecodeBuffer(byte[] speexBuffer, int length){
		this.speex.setDecodeBuffer(speexBuffer, length);
	}

	public void pause() {
		// Pauses only from playing and resumes only from paused, so a stopped or unstarted track
		// is left alone.
		if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			this.audioTrack.pause();
		}
	}

	public void write(byte[] resampledBuffer) {
		// Writes the whole array. In stream mode this blocks until the track has taken it.
		this.audioTrack.write(resampledBuffer, 0, resampledBuffer.length);
	}

	public void resume() {
		if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			this.audioTrack.play();
		}
	}

	public void releaseBuffer(byte[] speexBuffer) {
		this.speex.releaseDecodeBuffer(speexBuffer);
	}

	public void release() {
		if (this.audioTrack != null
				&& this.audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
			this.audioTrack.stop();
		}

		// After this the track and codec fields are null, so no other method of this player can be
		// used.
		this.audioTrack.release();
		this.audioTrack = null;
		if (this.speex != null) {
			try {
				this.speex.release();
			} catch (UnsatisfiedLinkError e) {
				Session.logError("SpeexPlayer",
						"Speex stopped failed", e);
			}
			this.speex = null;
		}
	}
}
