/*
 * Plays back a recorded call by mixing its two raw PCM files, the player side and the microphone
 * side, into one 16-bit mono stream at 8000 Hz. Both files are read fully into memory, and their
 * samples are added together, scaled, clipped and written to a streaming AudioTrack. Any exception
 * is logged and playback stops.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RecordingPlayer implements Runnable{

	
	final RecordingItemClickListener parent;
	
	final File file;
	
	RecordingPlayer(RecordingItemClickListener rcl, File file){
		parent = rcl;
		this.file = file;
		
	}
	
	@Override
	public void run(){
	    // file is taken to be a folder under recordingsDir, with its name used as the subfolder
	    // holding the two PCM files.
	    String playerFilename = MediaStorage.recordingsDir +  file.getName() + "/record_player.pcm";
	    File playerFile = new File (playerFilename);
	    // The file length is cast to int because the byte arrays are sized from it.
	    int playerLen = (int) playerFile.length();
	    byte[] playerBytes = new byte [playerLen];
	    
	    String micFilename = MediaStorage.recordingsDir +  file.getName() + "/record_mic.pcm";
	    File micFile = new File (micFilename);
	    int micLen = (int) micFile.length();
	    byte[] micBytes = new byte [micLen];

	    try {
	        FileInputStream fis=new FileInputStream(playerFilename);
	        BufferedInputStream bis=new BufferedInputStream(fis);

	    	DataInputStream dis=new DataInputStream(bis);

	    	// Reads exactly playerLen bytes, one by one, into the array; the buffered stream keeps
	    	// these single-byte reads cheap.
	    	for(int i=0;i<playerLen;i++)
	    		playerBytes[i]=dis.readByte();

	    	dis.close();
	        fis=new FileInputStream(micFilename);
	        bis=new BufferedInputStream(fis);

	    	dis=new DataInputStream(bis);

	    	for(int i=0;i<micLen;i++)
	    		micBytes[i]=dis.readByte();

	    	dis.close();

	    	int smallestLength;
	    	
	    	// The mix runs only as far as the shorter file, so the extra tail of the longer file
	    	// is dropped.
	    	if (playerBytes.length < micBytes.length){
	    		smallestLength = playerBytes.length;
	    	}
	    	else{
	    		smallestLength = micBytes.length;
	    	}

	    	final double amplification = 0.8;
	    	byte[] outData = new byte[smallestLength];
	    	
	    	// Steps by two bytes because each sample is a 16-bit little-endian short.
	    	for (int i=0; i<smallestLength; i+=2)
	    	{
	    		// Example: mic 16384 gives 0.5 and player 24576 gives 0.75; (0.5 + 0.75) × 0.8 =
	    		// 1.0, which becomes 32767 after the scaling below.
	    		float micLevel = (float) ByteBuffer.wrap( new byte[]{micBytes[i], micBytes[i+1]}).order( ByteOrder.LITTLE_ENDIAN ).getShort() / 32768.0f;	        	
	    		float playerLevel =(float) ByteBuffer.wrap( new byte[]{playerBytes[i], playerBytes[i+1]}).order( ByteOrder.LITTLE_ENDIAN ).getShort() / 32768.0f;
	    		float strVal = (float) ((micLevel+playerLevel)*amplification);

	        	// Clip the signal if required.
	        	if ( strVal > 1.0f )
	        		strVal = 1.0f;
	        	if ( strVal < -1.0f )
	        		strVal = -1.0f;

	        	// Example: a mix of 0.8 gives 0.8 × 32767 = 26213.6, which the cast cuts down to
	        	// 26213.
	        	short shortOut = (short) (strVal * 32767);// Short so 16 bit
	        	// The low byte is written first, matching the little-endian order used when the
	        	// samples were read.
	        	byte byteOut0 = (byte) (shortOut & 0x00FF);	
	        	byte byteOut1 = (byte) ((shortOut>>8) & 0x00FF);
	        	outData[i] = byteOut0;
	    		outData[i+1] = byteOut1;
	    		}

	    	int outDataLen =  outData.length;

	    	// The buffer size equals the mixed length, so the whole mix fits in a single write.
	    	AudioTrack track = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					smallestLength,
					AudioTrack.MODE_STREAM);

			track.play();
			try {
		    	// Each mono 16-bit frame takes two bytes, which is why the playback head, counted
		    	// in frames, is compared with smallestLength divided by 2.
		    	track.write(outData, 0, smallestLength);
		    	// Waits for the queued mix to finish playing before the track is released.
		    	while (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
		    			&& track.getPlaybackHeadPosition() < smallestLength / 2)
		    		Thread.sleep(50);
			} finally {
				track.release();
			}


	    } catch (Exception e) {
	    	Session.logError(
					SettingsMainActivity.TAG, "Error playing back mixed conversation", e);
		
	    }

	    
	}
}
