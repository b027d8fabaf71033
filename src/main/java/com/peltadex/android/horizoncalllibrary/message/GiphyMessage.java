/*
 * Message for a Giphy field: its URL is read once in the constructor and serves as preview,
 * display text and toString.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class GiphyMessage extends DisplayMessage {
    protected GiphyField giphy;
    protected String url;

    public GiphyMessage(GiphyField giphy, String mime) {
        super(mime);
        this.giphy = giphy;
        // Only the URL held by the field at construction time is used.
        this.url = giphy.getUrl();
    }

    public byte getType() {
        return MessageType.Giphy.getCode();
    }

    public String getPreview() {
        return this.url;
    }

    public String getDisplayText() {
        return toString();
    }

    public String toString() {
        return this.url;
    }
}
