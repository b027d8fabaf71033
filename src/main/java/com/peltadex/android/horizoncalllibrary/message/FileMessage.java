/*
 * Base for saved media messages whose type byte comes from the MediaFileSaver that wrote them
 * rather than a fixed MessageType. The preview is the directory and saved path joined by a slash.
 * The display text is the label passed in, which the image and video subclasses fill with the
 * sender.
 */
package com.peltadex.android.horizoncalllibrary.message;

import android.os.Environment;

import java.io.IOException;

public abstract class FileMessage extends SavedFileEntry {
    private final String dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private final byte type;
    private final String label;

    public FileMessage(String mime, MediaFileSaver mediaFile, String label) throws IOException {
        super(mime, mediaFile);
        // Reading the type from the saver lets one class serve several media kinds.
        type = mediaFile.getType();
        this.label = label;
    }

    public String getPreview() {
        return this.directory + '/' + this.savedPath;
    }

    public byte getType() {
        return type;
    }

    public String getDisplayText() {
        return this.label;
    }
}
