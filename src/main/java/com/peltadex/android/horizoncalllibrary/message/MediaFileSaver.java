/*
 * Writes a received message's media bytes to a file in a fixed folder, under a name and extension
 * that each subclass supplies. save asks toFileName for the name, creates the folder if needed,
 * writes the whole array and returns the name so the caller can record it. formatTimestamp is a
 * helper that subclasses can use to build names that sort by time.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the media file of a received message (picture, video, voicemail, file) into its folder.
 * Subclasses give the folder, the file name and the extension; the message classes built on
 * SavedFileEntry keep the name that save returns.
 */
public abstract class MediaFileSaver {
	private final byte type;
	protected final byte[] bytes;
	protected final String directory;

	/**
	 * @param outgoing true for a copy of a message this user sent; the file is written the same
	 * way, since a copy sent from another device is not on this one
	 */
	protected MediaFileSaver(byte type, byte[] bytes, String directory, boolean outgoing) {
		this.type = type;
		this.bytes = bytes;
		this.directory = directory;
	}

	/**
	 * The name of the file in the folder, e.g. "HOR-" + timestamp + ".jpg"; from is the sender.
	 */
	protected abstract String toFileName(String from);

	protected abstract String getExtension();

	public byte getType() {
		return type;
	}

	/**
	 * Writes the bytes to directory/toFileName(from), replacing a file of that name, and returns
	 * the name.
	 */
	public String save(String from) throws IOException {
		String name = toFileName(from);
		File folder = new File(directory);
		// When the folder cannot be made, opening the stream below throws FileNotFoundException,
		// an IOException, and save passes it on to the caller.
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try {
			out.write(bytes);
		} finally {
			// Closing in finally releases the file even when write throws, and a partly written
			// file stays where it is.
			out.close();
		}
		return name;
	}

	/**
	 * UTC time to the millisecond, e.g. "2024-03-01 17-05-09-042", so names sort by time and two
	 * files saved a second apart do not clash.
	 */
	protected String formatTimestamp(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(calendar.getTime());
	}
}
