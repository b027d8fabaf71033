/*
 * Saver for voice-mail audio that writes the bytes under a timestamped name. Names are built from
 * the current time, the sender, the current user account's file tag and, in the two-argument form,
 * the duration in seconds. Both forms end in .spx. saveFile writes through MediaStorage into the
 * saver's directory and returns the name it used.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.IOException;
import java.util.Calendar;

public class VoiceMailFile extends MediaFileSaver
{
    public VoiceMailFile(byte[] bytes, String directory, boolean isFileBacked)
    {
        super(MessageType.VoiceMail.getCode(), bytes, directory, isFileBacked);
    }

    @Override
    protected String toFileName(String from)
    {
        // E.g. timestamp T, sender 123 and tag X give "T_123_X.spx".
        return formatTimestamp(Calendar.getInstance()) + "_" + from + "_" + CallSignaling.userAccount.getFileTag() + getExtension();
    }

    public String saveFile(String from, int duration) throws IOException
    {
        // The name is computed once and reused, so the returned name matches the file written.
        String filePath = toFileName(from, duration);
        MediaStorage.writeBytesToFile(directory, filePath, bytes);
        return filePath;
    }

    public String toFileName(String from, int duration)
    {
        // With duration 42, the same inputs give "T_123_X_42.spx".
        return formatTimestamp(Calendar.getInstance()) + "_" + from + "_" + CallSignaling.userAccount.getFileTag() + "_" + duration + getExtension();
    }

    @Override
    public String getExtension()
    {
        return ".spx";
    }

}
