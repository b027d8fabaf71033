/*
 * Lists delivery outcomes, each paired with a one-byte wire code.
 */
package com.peltadex.android.horizoncalllibrary.account;

public enum DeliveryStatus {
    Ok((byte) 0xC8), Ack(
            (byte) 0x08), No((byte) 0x07), RetryLater(
                    (byte) 0x09), AckSeen((byte) 0x0A), AckTyping((byte) 0x0B), Error(
                            (byte) 0xFF);

    private final byte code;

    DeliveryStatus(final byte code) {
        this.code = code;
    }

    /**
     * Codes above 0x7F, such as 0xC8 and 0xFF, come back as negative Java bytes, so mask with 0xFF
     * to compare them as unsigned.
     */
    public byte getCode() {
        return this.code;
    }
}
