/*
 * Parses a sticker packet body into a lower-cased string; the short code is its characters 6 to 8.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class StickerElement extends Packet {
    protected String content;

    public StickerElement(byte[] byteArr) {
        super(MessageType.Sticker.getCode(), byteArr);
    }

    @Override
    protected void parse(byte[] byteArr) {
        // Decodes with the platform default charset before lower-casing.
        this.content = new String(byteArr).toLowerCase();
    }

    public String getContent() {
        return this.content;
    }

    public String getShortCode() {
        // Takes three characters; e.g. "abcdefghij" gives "ghi". Content shorter than 9 characters
        // throws StringIndexOutOfBoundsException.
        return this.content.substring(6, 9);
    }

    public String toString() {
        return this.content;
    }
}
