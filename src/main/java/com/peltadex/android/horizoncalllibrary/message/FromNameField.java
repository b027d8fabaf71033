/*
 * Holds one segment decoded as a UTF-8 string. The constructor passes the From code and the raw
 * bytes to Packet, parse fills text, and toString returns it.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * The From segment: the sender's display name.
 */
public class FromNameField extends Packet {
    protected String text;

    public FromNameField(byte[] byteArr) {
        super(MessageType.From.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        // UTF-8 text, as the sender wrote it.
        this.text = new String(byteArr, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String toString() {
        return this.text;
    }
}
