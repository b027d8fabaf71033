/*
 * Base for request messages, whose constructors store the finished wire bytes in bytes.
 */
package com.peltadex.android.horizoncalllibrary.message2;

public class EncodedMessage {
    protected byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }
}
