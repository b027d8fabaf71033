/*
 * Voice-mail entry that saves its recording when one is given and keeps the saved path. The
 * two-argument constructor saves through save(mime) and leaves the duration at 0. The
 * three-argument one reads the seconds first so they can go into the file name through saveFile.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;

public class VoiceMailMessage extends SavedFileEntry
{
    private int duration = 0;

    public VoiceMailMessage(String mime, VoiceMailFile voiceMailFile) throws IOException
    {
        super(mime);
        // A null file skips saving entirely, which the uuid-only advert constructor relies on.
        if (voiceMailFile != null) { this.savedPath = voiceMailFile.save(mime); }
    }

    public VoiceMailMessage(String mime, VoiceMailFile voiceMailFile, DurationPacket duration) throws IOException
    {
        super(mime);
        // Must run before the save, since saveFile puts the duration in the file name. The
        // duration packet must be non-null.
        this.duration = duration.getSeconds();
        if (voiceMailFile != null) { this.savedPath = voiceMailFile.saveFile(mime, this.duration); }
    }

    public byte getType()
    {
        return MessageType.VoiceMail.getCode();
    }

    public String getDisplayText()
    {
        return toString();
    }

    public int getDuration()
    {
        return duration;
    }

    public String toString()
    {
        return CallUtils.wrapInBrackets(Strings.voiceMailLabel);
    }
}
