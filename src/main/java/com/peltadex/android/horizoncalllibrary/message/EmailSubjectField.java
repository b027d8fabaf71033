/*
 * Holds one segment decoded as a UTF-8 string. The constructor passes the EmailSubject code and
 * the raw bytes to Packet, parse fills text, and toString returns text unchanged.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * The EmailSubject segment: the subject of an e-mail.
 */
public class EmailSubjectField extends Packet {
    protected String text;

    public EmailSubjectField(byte[] byteArr) {
        super(MessageType.EmailSubject.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        // UTF-8 text, as the sender wrote it.
        this.text = new String(byteArr, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String toString() {
        return this.text;
    }
}
