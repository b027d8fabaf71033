package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The TimeToLive element, a child of Packet, represents the time to live of a message. Packet is only a package holding properties
 */
public class TimeToLiveElement extends Packet {
    private int timeToLive;

    /**
     * Instantiates a new TimeToLive element.
     *
     * @param byteArr the byte arr
     */
    public TimeToLiveElement(byte[] byteArr) {
        super(MessageType.TimeToLive.getCode(), byteArr);
    }

    /**
     * Derive the time to live from the byte array
     *
     * @param buffer the data buffer
     */
    protected void parse(byte[] buffer) {
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        int offset = 0;

        // Reads four little-endian bytes from offset 0, so bytes 01 00 00 00 give 1; fewer than
        // four bytes throws IndexOutOfBoundsException.
        timeToLive = bb.getInt(offset);
    }

    /**
     * @return the time to live
     */
    public int getTimeToLive() {
        // Stays 0 until parse has run.
        return timeToLive;
    }

    public String toString() {
        return String.valueOf(timeToLive);
    }
}
