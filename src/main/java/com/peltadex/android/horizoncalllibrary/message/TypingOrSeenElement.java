package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The typing-or-seen element, a child of Packet, represents the extra information on the push message associated with typingAndSeen.
 * Packet is only a package holding properties.
 */
public class TypingOrSeenElement extends Packet
{
    protected boolean seen;

    public TypingOrSeenElement(byte[] byteArr)
    {
        super(MessageType.TypingOrSeen.getCode(), byteArr);
    }

    @Override
    protected void parse(byte[] byteArr)
    {
        ByteBuffer bb = ByteBuffer.wrap(byteArr);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // A first byte equal to 1 means typing, as DataMessageUploader writes it; any other value
        // means seen (the typing stopped). An empty array throws ArrayIndexOutOfBoundsException.
        this.seen = (byteArr[0] != (byte) 1);
    }

    public boolean getSeen()
    {
        return this.seen;
    }

    public boolean isTyping()
    {
        return !this.seen;
    }

    public String toString()
    {
        // This text is also what TypingOrSeenMessage returns for both its preview and its display
        // text.
        return "typingAndSeen==" + seen;
    }
}
