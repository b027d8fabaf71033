/*
 * Background task that loads one recording's two raw PCM captures (player side and microphone
 * side), mixes them sample by sample and plays the result through an AudioTrack. onPreExecute
 * swaps the button for the progress bar. doInBackground runs the mix and the blocking playback.
 * onPostExecute swaps the views back. Errors while reading or playing are logged, and the task
 * still returns true.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MixPlaybackTask extends AsyncTask {
	final RecordingAdapter adapter;
	protected String fileName;
	protected ProgressBar progressBar;
	protected Button button;

	public MixPlaybackTask(RecordingAdapter adapter, String fileName,
			ProgressBar progressBar, Button button) {
		super();
		this.adapter = adapter;
		this.fileName = fileName;
		this.progressBar = progressBar;
		this.button = button;
	}

	protected Boolean mixRecordings(Integer... params) {
		String fileNamePlayer = MediaStorage.recordingsDir + this.fileName
				+ "/record_player.pcm";
		// The file length is cast to int to size the buffer. A missing file has length 0 and gives
		// an empty array.
		int sizePlayer = (int) (new File(fileNamePlayer).length());
		byte[] playerBytes = new byte[sizePlayer];

		String fileNameMic = MediaStorage.recordingsDir + this.fileName
				+ "/record_mic.pcm";
		int sizeMic = (int) (new File(fileNameMic).length());
		byte[] micBytes = new byte[sizeMic];

		try {
			FileInputStream fis = new FileInputStream(fileNamePlayer);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			// Bytes are copied one at a time through the buffered stream until the whole file
			// length is read.
			for (int i = 0; i < sizePlayer; i++) {
				playerBytes[i] = (byte) dis.readByte();
			}

			dis.close();

			fis = new FileInputStream(fileNameMic);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);
			for (int i = 0; i < sizeMic; i++) {
				micBytes[i] = (byte) dis.readByte();
			}
			dis.close();

			// Only the overlap of the two captures is mixed, and the longer one's tail is dropped.
			// Example: 16000 player bytes and 12000 mic bytes give 12000 output bytes.
			int size = 0;
			if (playerBytes.length < micBytes.length) {
				size = playerBytes.length;
			} else {
				size = micBytes.length;
			}

			byte[] data = new byte[size];

			// Steps two bytes per sample; each pair is read as a little-endian signed 16-bit
			// value.
			for (int i = 0; i < data.length; i = i + 2) {
				byte[] bytePlayer = { playerBytes[i], playerBytes[i + 1] };
				short shortPlayer = ByteBuffer.wrap(bytePlayer)
						.order(ByteOrder.LITTLE_ENDIAN).getShort();
				float f_playerVal = shortPlayer;
				// Dividing by 32768 maps the sample into the range -1 to just under 1.
				f_playerVal = f_playerVal / 32768.0f;

				byte[] byteMic = { micBytes[i], micBytes[i + 1] };
				short shortMic = ByteBuffer.wrap(byteMic)
						.order(ByteOrder.LITTLE_ENDIAN).getShort();
				float f_micVal = shortMic;
				f_micVal = f_micVal / 32768.0f;

				// The sum is scaled by 0.8, so two loud samples pass the clamp less often.
				// Example: 0.75 plus 0.5 is 1.25, and times 0.8 that is 1.0.
				float fMixed = (float) ((f_playerVal + f_micVal) * 0.8);

				// Clamping to -1..1 keeps the later cast to short from wrapping around.
				if (fMixed > 1) {
					fMixed = 1.0f;
				}

				if (fMixed < -1) {
					fMixed = -1.0f;
				}

				// Scaling by 32767 keeps 1.0 within the range of a short.
				short mixed = (short) (fMixed * 32767.0f);

				byte firstByte = (byte) (mixed >> 8 & 0xff); // sample >> 8 will
																// drop the
																// lowest byte
				byte secondByte = (byte) (mixed & 0xff); // sample AND 0xff will
															// clear all
															// (highest) bits
															// except the lowest
															// one
				data[i] = secondByte;
				// Low byte at i and high byte at i + 1 store the mixed sample little-endian, the
				// same order the inputs were read in.
				data[i + 1] = firstByte;
			}

			int size2 = data.length;
			// Mono 16-bit at 8000 Hz, with a buffer as large as the whole mixed array.
			AudioTrack audio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size2,
					AudioTrack.MODE_STREAM);

			try {
				audio.play();
				audio.write(data, 0, size2);
				// The playback head counts frames, and one mono 16-bit frame is two bytes, so
				// size2 / 2 is the frame total. Example: 16000 bytes is 8000 frames, one second at
				// 8000 Hz. The loop polls every 50 ms until every frame has played or playback
				// stops.
				while (audio.getPlaybackHeadPosition() < size2 / 2
						&& audio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					Thread.sleep(50);
				}
				audio.stop();
			} finally {
				// release runs even when play, write or sleep throws.
				audio.release();
			}

		} catch (Exception e) {
			Session.logError(adapter.TAG,
					"Error playing back mixed conversation", e);
		}
		return true;
	}

	protected void showResult(Boolean value) {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.GONE);
			this.button.setVisibility(View.VISIBLE);
		}
		// The base onPostExecute is called directly with the Boolean result.
		super.onPostExecute(value);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast works because playRecording passes an Integer array. mixRecordings never reads
		// the values.
		return mixRecordings((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only progressBar is null-checked, and button is then used as is.
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.VISIBLE);
			this.button.setVisibility(View.GONE);
		}
	}
}
