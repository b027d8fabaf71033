/*
 * A file message whose file holds text. It is saved like any FileMessage, but it always lists as
 * the bracketed text label rather than its file name or content.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;

/**
 * Text message stored through the file-saving path of FileMessage.
 */
public class TextFileMessage extends FileMessage {

	public TextFileMessage(String sender, MediaFileSaver mediaSaver, String fileName) throws IOException {
		super(sender, mediaSaver, fileName);
	}

	@Override
	public String toString() {		
		// Always shows the same bracketed label, whatever the file content.
		return CallUtils.wrapInBrackets( Strings.textLabel );
	}
}
