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

/**
 * Mixes the two recorded sides of a conversation (player and mic tracks) into one mono stream and
 * plays it on a background thread.
 */
class MixedPlaybackRunnable implements Runnable{

	final AudioFileClickListener handler;
	final File file;
	MixedPlaybackRunnable(final AudioFileClickListener handler, final File f) {
		this.handler = handler;
		file = f;
	}
	


	@Override
	public void run() {
		// Both tracks sit in a per-recording folder named after the given file under the
		// recordings directory.
		final String path1 =MediaStorage.recordingsDir +file.getName() +"/record_player.pcm";
	    // The length is cast to int, so each whole track must fit in one array in memory.
	    int fileLength = (int) new File(path1).length();
	    byte[] result1 = new byte[fileLength];
	    final String path2 =MediaStorage.recordingsDir +file.getName() +"/record_mic.pcm";
	    int fileLength2 = (int) new File(path2).length();
	    byte[] result2 = new byte[fileLength2];
	    try{
	    FileInputStream in  = new FileInputStream(path1);
        DataInputStream dis = new DataInputStream(new BufferedInputStream(in));

        // Reads byte by byte up to the length taken beforehand; if the file is shorter than that,
        // readByte throws and the catch below logs it.
        for (int i = 0; i < fileLength; i++) {
            result1[i] = dis.readByte();
        }
        
        dis.close();
        
	    FileInputStream in2  = new FileInputStream(path2);
        DataInputStream dis2 = new DataInputStream(new BufferedInputStream(in2));

        for (int i = 0; i < fileLength2; i++) {
            result2[i] = dis2.readByte();
        }
        
        dis2.close();
        
        // The mix stops at the end of the shorter track, so the tail of the longer one is dropped.
        int shorter=0;
        if (result1.length<result2.length){
        		shorter=result1.length; 
        }else{
        		shorter=result2.length;
        }
        float data1;
        float data2;
        byte[] result = new byte[shorter];
        // mix both 16-bit little-endian tracks, attenuate and clip to [-1, 1]
        for (int i=0; i<shorter; i+=2){
        	final ByteBuffer bb1 =
                    ByteBuffer.wrap(new byte[] { 
        				result1[i],result1[(i+1)] }).order(ByteOrder.LITTLE_ENDIAN);
        	data1 = (float)bb1.getShort() / 32768.0f;
        	final ByteBuffer bb2 =
                    ByteBuffer.wrap(new byte[] { 
        					result2[i],result2[(i+1)] }).order(ByteOrder.LITTLE_ENDIAN);
        	data2 = (float)bb2.getShort() / 32768.0f;
        	// Summing then scaling by 0.8 lowers clipping: two samples at 0.75 give 1.2, clipped
        	// to 1.0.
        	float avg = (float) ((data1+data2)*0.8);
        	if (avg > 1.0f) 
        		avg = 1.0f; 
        	if (avg < -1.0f) 
        		avg = -1.0f;
	    	// Scaled by 32767 so a full-scale 1.0 stays within the signed 16-bit range once
	    	// split into bytes.
	    	int intBits = (int) (avg * 32767.0f);      
	    	byte upper = (byte)((intBits >>  8) & 0xFF);
	    	byte lower = (byte)((intBits      ) & 0xFF);
	    	// Written back low byte first to keep the little-endian 16-bit layout the track
	    	// expects.
	    	result[i] = lower;
	    	result[i+1] = upper;
        }

	    int errr = result.length;
        // Plays as 8000 Hz mono 16-bit PCM; the buffer size equals the whole mixed length.
        AudioTrack player2=new AudioTrack(
                AudioManager.STREAM_MUSIC, 8000, 
                AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                AudioFormat.ENCODING_PCM_16BIT, 
                shorter, 
                AudioTrack.MODE_STREAM);
        try {
            player2.play();
            player2.write(result, 0, shorter);
            // Wait out the playback time (2 bytes per sample at 8000 Hz) before releasing the track.
            Thread.sleep(shorter / 16L);
        } finally {
            player2.release();
        }
        
	    }catch (final Exception ex) {
			Session.logError(MoreActivity.className, "Error playing back mixed conversation", ex);
		}
		
	}


}
