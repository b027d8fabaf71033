/*
 * Holds one segment decoded as a UTF-8 string. The constructor passes the Giphy code and the raw
 * bytes to Packet, and parse fills text. getUrl and toString both return that same text.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * The Giphy segment: the URL of the GIF.
 */
public class GiphyField extends Packet {
    protected String text;

    public GiphyField(byte[] byteArr) {
        super(MessageType.Giphy.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        // UTF-8 text, as the sender wrote it.
        this.text = new String(byteArr, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String getUrl() {
        return this.text;
    }

    public String toString() {
        return this.text;
    }
}
