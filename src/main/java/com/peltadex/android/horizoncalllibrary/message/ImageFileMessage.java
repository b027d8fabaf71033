/*
 * Image variant of FileMessage. The sender string becomes the display label, while toString gives
 * the bracketed image label from Strings.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;

public class ImageFileMessage extends FileMessage {
    public ImageFileMessage(String mime, MediaFileSaver mediaFile, String from) throws IOException {
        super(mime, mediaFile, from);
    }

    public String toString() {
        return CallUtils.wrapInBrackets(Strings.imageLabel);
    }
}
