/*
 * Builds an advert voice-mail entry on top of VoiceMailMessage from an advert packet, a text
 * element and a duration packet. The first constructor hands the recording to the parent, which
 * writes it to disk with the sender and duration in its file name. The second hands null, so
 * nothing is written and the uuid and file name are only held. getFileBacked reports which
 * constructor ran.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.io.IOException;

public class AdvertMessage extends VoiceMailMessage
{
    protected String text;
    protected int count;
    protected String link;
    protected String url;
    protected long advertId;
    protected boolean fileBacked;
    protected String name;

    public AdvertMessage(AdvertPacket advertElement, String from, TextElement message, VoiceMailFile file, DurationPacket duration, String url) throws IOException
    {
        super(from, file, duration);
        // The packet's timestamp doubles as the advert's id.
        this.advertId = advertElement.getTimestamp();
        this.text = message.toString();
        this.count = advertElement.getCount();
        this.link = advertElement.getAddressText();
        this.url = url;
        this.fileBacked = true;
    }

    public AdvertMessage(AdvertPacket advertElement, String from, TextElement message, DurationPacket duration, String uuid, String fileName) throws IOException
    {
        // With a null file the parent skips the save. In this constructor url holds the uuid
        // rather than a link.
        super(from, null, duration);
        this.advertId = advertElement.getTimestamp();
        this.text = message.toString();
        this.count = advertElement.getCount();
        this.link = advertElement.getAddressText();
        this.url = uuid;
        this.name = fileName;
        this.fileBacked = false;
    }

    public byte getType()
    {
        return MessageType.Advert.getCode();
    }

    public long getAdvertId()
    {
        return this.advertId;
    }

    /**
     * @return 1 when the advert's recording was written to a file, 0 when only its uuid is held
     */
    public int getFileBacked()
    {
        return this.fileBacked ? 1 : 0;
    }

    public int getCount()
    {
        return this.count;
    }

    /**
     * @return the link
     */
    public String getLink()
    {
        return this.link;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * @return the fileName
     */
    public String getName()
    {
        return this.name;
    }

    public String toString()
    {
        return this.text;
    }
}
