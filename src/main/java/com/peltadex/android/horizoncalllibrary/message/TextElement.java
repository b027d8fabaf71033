/*
 * Packet whose whole body is text decoded with the platform default charset and returned by
 * toString.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class TextElement extends Packet {
    protected String text;

    public TextElement(byte[] byteArr) {
        super(MessageType.Text.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        this.text = new String(byteArr);
    }

    public String toString() {
        return this.text;
    }
}
