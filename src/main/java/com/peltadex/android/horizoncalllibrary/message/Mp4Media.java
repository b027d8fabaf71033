/*
 * Saves an MP4 payload through MediaFileSaver into the public DCIM directory, which is resolved
 * once when the class loads.
 */
package com.peltadex.android.horizoncalllibrary.message;

import android.os.Environment;

import java.util.Calendar;

public class Mp4Media extends MediaFileSaver {
	public final static String directory3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			
	public Mp4Media(byte[] payload, boolean encrypted) {
		
		super(MessageType.Mp4.getCode(), payload, directory3, encrypted);
	}
	
	@Override
	protected String toFileName(String name) {		
		// The incoming name is ignored; files are named "HOR-" plus the current formatted time
		// plus ".mp4".
		return "HOR-" + formatTimestamp(Calendar.getInstance())+getExtension();
	}
	
	@Override
	protected String getExtension()
	{
		return ".mp4";
	}
}
