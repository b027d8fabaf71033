/*
 * Saves a PNG payload through MediaFileSaver into the public DCIM directory, which is resolved
 * once when the class loads.
 */
package com.peltadex.android.horizoncalllibrary.message;

import android.os.Environment;

import java.util.Calendar;

public class PngMedia extends MediaFileSaver {
	public final static String directory4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

	public PngMedia(byte[] payload, boolean encrypted) {
		
		super(MessageType.Png.getCode(), payload, directory4, encrypted);
	}

	@Override
	protected String toFileName(String name) {		
		// The incoming name is ignored; files are named "HOR-" plus the current formatted time
		// plus ".png".
		return "HOR-" + formatTimestamp(Calendar.getInstance())+getExtension();
	}
	
	@Override
	protected String getExtension()
	{
		return ".png";
	}
}
