/*
 * Holds one segment decoded as a UTF-8 string. The constructor passes the EncryptionKey code and
 * the raw bytes to Packet, and parse fills text. getKeyId and toString both return that same text.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * The EncryptionKey segment: the id of the key the key server holds for this conversation.
 */
public class EncryptionKeyField extends Packet {
    protected String text;

    public EncryptionKeyField(byte[] byteArr) {
        super(MessageType.EncryptionKey.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        // UTF-8 text, as the sender wrote it.
        this.text = new String(byteArr, java.nio.charset.Charset.forName("UTF-8"));
    }

    public String getKeyId() {
        return this.text;
    }

    public String toString() {
        return this.text;
    }
}
