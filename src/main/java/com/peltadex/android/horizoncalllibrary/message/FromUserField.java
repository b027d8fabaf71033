/*
 * Holds one segment decoded as a UTF-8 string. The constructor passes the GroupDetails code and
 * the raw bytes to Packet, parse fills text, and toString returns the whole line unsplit.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * The GroupDetails segment: the group details line (sender id;group name;...).
 */
public class FromUserField extends Packet {
    protected String text;

    public FromUserField(byte[] byteArr) {
        super(MessageType.GroupDetails.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        // UTF-8 text, as the sender wrote it.
        this.text = new String(byteArr, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String toString() {
        return this.text;
    }
}
