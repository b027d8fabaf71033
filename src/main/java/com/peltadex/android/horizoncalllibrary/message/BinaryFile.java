package com.peltadex.android.horizoncalllibrary.message;

import android.os.Environment;

import java.io.File;

public class BinaryFile extends MediaFileSaver {
	protected final static String downloadDirectory = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getAbsolutePath();
	
	//e.g. "wer" and "sdf" from "wer.sdf"
	protected String baseName;
	protected String extension;

	public BinaryFile (byte[] data, String fileName, boolean isSender ) {
		super( MessageType.Binary.getCode(), data, downloadDirectory, isSender );
		String name = new File(fileName).getName(); // Keep only the last path component
		// Lookahead splits only on the last full stop, so "a.b.txt" gives "a.b" and "txt"; "name"
		// gives no extension.
		String[] split = name.split("\\.(?=[^\\.]+$)"); // Split on the last full stop
		baseName = split[0];
		if ( split.length > 1 ) {
			extension = split[1];
		}
	}
	
	@Override
	protected String toFileName( String id ) {
		// Without an extension the name is used bare, with no trailing dot.
		return extension != null ? (baseName + "." + extension) : baseName;
	}
	
	public String getFullPath() {
		// Uses the same name as toFileName, so a file without an extension has no trailing dot.
		return directory + "/" + toFileName( null );
	}
	@Override
	protected String getExtension() {
		return extension;
	}	
}
