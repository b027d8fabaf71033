/*
 * Plain text message: the given text is the display text and toString, and getPreview returns
 * null, so no preview is offered.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class TextMessage extends DisplayMessage {
    protected String text;

    public TextMessage(String mime, String text) {
        super(mime);
        this.text = text;
    }

    public byte getType() {
        return MessageType.Text.getCode();
    }

    @Override
    public String getPreview() {
        return null;
    }

    public String getDisplayText() {
        return toString();
    }

    public String toString() {
        return this.text;
    }
}
