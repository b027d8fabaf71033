/*
 * Wraps the call's audio devices for a CallTask. open decides once whether voice is encrypted, and
 * encode and decode read that flag on every frame. isClosed creates and starts the recorder,
 * createPlayer builds the track, and read and write move frames through them. Callers must use
 * createPlayer before setVolume or startPlayback, and isClosed before stopRecording or
 * releaseRecorder, because those methods use the fields without null checks.
 */
package com.peltadex.android.horizoncalllibrary.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.peltadex.android.horizoncalllibrary.ByteStream;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;

/**
 * The audio ends of a call: the AudioTrack the decoded frames are played on and the AudioRecord the
 * mic frames are read from (8 kHz, 16-bit mono, 320-byte frames), the voice key of the room, and
 * the keys (progress values) the call loop hands back to its CallTask.
 */
public class AudioEngine implements ByteStream
{
	private static final String logTag = AudioEngine.class.getName();

	private final CallTask task;

	private AudioTrack player;
	private AudioRecord recorder;

	/** The voice is encrypted only when open() found a key for the room. */
	private boolean encrypted = false;

	public AudioEngine(CallTask task)
	{
		this.task = task;
	}

	public void setMode(final int mode)
	{
		// setMode, setKeys and setKey only forward to the task, so the call loop can report
		// through this object.
		task.setQuality(mode);
	}

	public void setKeys(final String[] parms)
	{
		task.publish(parms);
	}

	public void setKey(final String key)
	{
		task.publishMessage(key);
	}

	/**
	 * Returns whether the call's voice is encrypted: only when encryption is allowed and a secure
	 * chat key of at least 16 characters is held for the room.
	 */
	public boolean open(final String addr, final boolean withManager, final boolean useWebSocket)
	{
		// Encryption needs useWebSocket to be true and a usable key for addr. The result is stored
		// for encode and decode, so open must run before frames are processed.
		encrypted = useWebSocket && keyFor(addr) != null;
		return encrypted;
	}

	private static byte[] keyFor(String number)
	{
		// Keys are looked up under "00" plus the number, so the number 123 is looked up as
		// "00123".
		String key = Session.getSecureChatKey("00" + number);
		// A key shorter than 16 characters counts as no key. The key bytes come from the
		// platform's default charset.
		return key != null && key.length() >= 16 ? key.getBytes() : null;
	}

	public boolean isActive()
	{
		// The engine counts as active until its task is cancelled.
		return !task.isCancelled();
	}

	public boolean isOpen()
	{
		return player != null && recorder != null;
	}

	/**
	 * Opens the mic: creates the recorder and starts recording when it initialised. False when the
	 * device refuses the recorder (the call then ends as not supported).
	 */
	public boolean isClosed()
	{
		try
		{
			// The buffer is at least 1280 bytes, which is four 320-byte frames: a minimum size of
			// 640 becomes 1280.
			int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
			recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			// A recorder that did not initialise is kept and true is still returned;
			// getRecorderState shows that state.
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
				recorder.startRecording();
			}
			return true;
		}
		catch (Exception ex)
		{
			Session.logError(logTag, "Mic not available: " + ex);
			// Clearing the field makes isReady false, and read then returns an error instead of
			// throwing.
			recorder = null;
			return false;
		}
	}

	public boolean isReady()
	{
		return recorder != null;
	}

	public int getRecorderState()
	{
		return recorder == null ? AudioRecord.STATE_UNINITIALIZED : recorder.getState();
	}

	public int getRecordingState()
	{
		return recorder == null ? AudioRecord.RECORDSTATE_STOPPED : recorder.getRecordingState();
	}

	public void stopRecording()
	{
		recorder.stop();
	}

	public void releaseRecorder()
	{
		recorder.release();
		recorder = null;
	}

	/**
	 * Reads up to length bytes of mic audio into data starting at offset.
	 */
	public int read(final byte[] data, final int offset, final int length)
	{
		// With no recorder, the result is the negative ERROR_INVALID_OPERATION instead of an
		// exception.
		return recorder == null ? AudioRecord.ERROR_INVALID_OPERATION : recorder.read(data, offset, length);
	}

	/**
	 * Plays length bytes of data from offset.
	 */
	public int write(final byte[] data, final int offset, final int length)
	{
		return player == null ? AudioTrack.ERROR_INVALID_OPERATION : player.write(data, offset, length);
	}

	public void createPlayer(int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferSize, int mode)
	{
		// Any previous track is stopped and freed before the new one replaces it, so only one
		// player is held at a time.
		releasePlayer();
		player = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSize, mode);
	}

	public int getPlayerState()
	{
		return player == null ? AudioTrack.STATE_UNINITIALIZED : player.getState();
	}

	public void setVolume(float volume)
	{
		player.setVolume(volume);
	}

	public void startPlayback()
	{
		player.play();
	}

	public void releasePlayer()
	{
		if (player != null)
		{
			// AudioTrack.stop throws IllegalStateException on a track that never initialised, so
			// only initialised tracks are stopped.
			if (player.getState() == AudioTrack.STATE_INITIALIZED)
			{
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * Encrypts a voice payload with the key of the number syn when open() turned encryption on;
	 * otherwise the payload goes as it is.
	 */
	public byte[] encode(byte[] bfr, long syn)
	{
		// The key is looked up again for every frame from the number syn: syn 42 uses the key
		// stored under "0042".
		byte[] key = encrypted ? keyFor(String.valueOf(syn)) : null;
		return key == null ? bfr : CipherUtils.encrypt(bfr, key);
	}

	/**
	 * The reverse of encode; a payload that does not decrypt is dropped (an empty frame).
	 */
	public byte[] decode(byte[] bfr, long syn)
	{
		byte[] key = encrypted ? keyFor(String.valueOf(syn)) : null;
		// Without a key the frame passes through as plaintext, even when encryption is on.
		if (key == null)
		{
			return bfr;
		}
		try
		{
			return CipherUtils.decrypt(bfr, key);
		}
		catch (Exception ex)
		{
			Session.logError(logTag, "Voice payload not decrypted: " + ex);
			// The empty array lets the call loop go on instead of failing on one bad frame.
			return new byte[0];
		}
	}
}
