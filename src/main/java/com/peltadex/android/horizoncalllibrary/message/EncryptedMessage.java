/*
 * Wraps the still-encrypted bytes with the mime string as body. The type is the Encrypted code,
 * the preview is null, and getDisplayText delegates to toString so the two always agree.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * A message whose content is still in its Encrypted segment (AES, opaque until the conversation's
 * key is known).
 */
public class EncryptedMessage extends DisplayMessage {
    /**
     * The array reference is kept as passed; it is not copied here.
     */
    protected final byte[] ciphertext;

    public EncryptedMessage(String mime, byte[] ciphertext) {
        super(mime);
        this.ciphertext = ciphertext;
    }

    public byte getType() {
        return MessageType.Encrypted.getCode();
    }

    public String getPreview() {
        return null;
    }

    public String getDisplayText() {
        return toString();
    }

    public String toString() {
        return "";
    }
}
