/*
 * A displayed message backed by a saved file, keeping the folder and the file name that the saver
 * returned.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.io.IOException;

/**
 * A message whose content is a file saved on the device. directory is the folder and savedPath
 * the file name in it.
 */
public abstract class SavedFileEntry extends DisplayMessage {
	protected String directory;
	protected String savedPath;

	protected SavedFileEntry(String from) {
		super(from);
	}

	/**
	 * Saves the media file of the message at once; from is the sender, used in some file names.
	 */
	protected SavedFileEntry(String from, MediaFileSaver mediaFile) throws IOException {
		super(from);
		this.directory = mediaFile.directory;
		// If save throws, the IOException leaves the constructor and no entry is created.
		this.savedPath = mediaFile.save(from);
	}

	@Override
	public String getPreview() {
		// Null for an entry built with the one-argument constructor until a subclass sets
		// savedPath.
		return savedPath;
	}
}
