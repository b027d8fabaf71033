/*
 * Wraps a saved binary attachment as a message whose list text is the bracketed binary label from
 * Strings, not any file content.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;

public class BinaryMessage extends SavedFileEntry
{
    public BinaryMessage(String mime, MediaFileSaver mediaFile) throws IOException
    {
        super(mime, mediaFile);
    }

    @Override
    public String getPreview()
    {
        // Joins the storage directory and the parent's preview with a slash; e.g. directory
        // "media" and preview "a.bin" give "media/a.bin".
        return this.directory + '/' + super.getPreview();
    }

    public byte getType()
    {
        return MessageType.Binary.getCode();
    }

    public String getDisplayText()
    {
        return toString();
    }

    public String toString()
    {
        return CallUtils.wrapInBrackets(Strings.binaryLabel);
    }
}
