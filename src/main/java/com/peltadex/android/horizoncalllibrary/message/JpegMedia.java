/*
 * Saves a JPEG payload through MediaFileSaver into the public DCIM directory, which is resolved
 * once when the class loads.
 */
package com.peltadex.android.horizoncalllibrary.message;

import android.os.Environment;

import java.util.Calendar;

public class JpegMedia extends MediaFileSaver {
	public final static String directory2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	
	public JpegMedia(byte[] payload, boolean encrypted) {
		
		super(MessageType.Jpeg.getCode(), payload, directory2, encrypted);			
	}		
	
	@Override
	protected String toFileName(String name) {		
		// The incoming name is ignored; files are named "HOR-" plus the current formatted time
		// plus ".jpg".
		return "HOR-" + formatTimestamp(Calendar.getInstance())+getExtension();
	}
	
	@Override
	protected String getExtension()
	{
		return ".jpg";
	}
}
