/*
 * Holds one segment decoded as a UTF-8 string. The constructor passes the FileName code and the
 * raw bytes to Packet, parse fills text, and toString returns text unchanged.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * The FileName segment: the name of the file carried in the Binary segment.
 */
public class FileNameField extends Packet {
    protected String text;

    public FileNameField(byte[] byteArr) {
        super(MessageType.FileName.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        // UTF-8 text, as the sender wrote it.
        this.text = new String(byteArr, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String toString() {
        return this.text;
    }
}
