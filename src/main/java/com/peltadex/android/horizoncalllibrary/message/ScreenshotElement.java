package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The screenshot element, a child of Packet, holds the screenshot flag byte of a push message. Packet is only a package holding properties.
 */
public class ScreenshotElement extends Packet
{
    protected byte flag;

    public ScreenshotElement(byte[] byteArr)
    {
        super(MessageType.Screenshot.getCode(), byteArr);
    }

    @Override
    protected void parse(byte[] byteArr)
    {
        ByteBuffer bb = ByteBuffer.wrap(byteArr);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Only the first byte is read, so any trailing bytes are ignored and an empty array throws
        // ArrayIndexOutOfBoundsException.
        flag = byteArr[0];
    }

    /**
     * Returns the raw flag byte as parsed, with no range check.
     */
    public byte getFlag()
    {
        return flag;
    }

    public String toString()
    {
        return "";
    }
}
