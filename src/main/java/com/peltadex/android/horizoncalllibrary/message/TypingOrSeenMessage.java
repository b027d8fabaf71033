/*
 * Wraps a typing-or-seen element for the sender passed as mime. Preview and display text are the
 * element's string form, concatenated onto an empty string, so a null element reads "null".
 */
package com.peltadex.android.horizoncalllibrary.message;

public class TypingOrSeenMessage extends DisplayMessage {
    protected TypingOrSeenElement typingOrSeen;

    public TypingOrSeenMessage(String mime, TypingOrSeenElement typingorSeen) {
        super(mime);
        // the envelope hands over the sender's id, which the receiver names the chat by
        this.sender = mime;
        this.typingOrSeen = typingorSeen;
    }

    public byte getType() {
        return MessageType.TypingOrSeen.getCode();
    }

    @Override
    public String getPreview() {
        // E.g. a seen element gives "typingAndSeen==true".
        return "" + typingOrSeen;
    }

    public String getDisplayText() {
        return toString();
    }

    public TypingOrSeenElement getTypingOrSeen() {
        return this.typingOrSeen;
    }

    public String toString() {
        return "" + typingOrSeen;
    }
}
