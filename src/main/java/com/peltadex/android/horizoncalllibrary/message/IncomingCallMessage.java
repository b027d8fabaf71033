/*
 * Wraps an incoming-call payload as a display message. The payload's text goes to the parent and
 * serves as preview, display text and toString. Equality and hash code defer entirely to the
 * payload, so messages with equal payloads are equal.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class IncomingCallMessage extends DisplayMessage {
    private final IncomingCallPayload call;

    public IncomingCallMessage(IncomingCallPayload call) {
        // call must be non-null, since its toString runs before the field is set.
        super(call.toString());
        this.call = call;
    }

    public byte getType() {
        return MessageType.IncomingCall.getCode();
    }

    public String getPreview() {
        return call.toString();
    }

    public String getDisplayText() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IncomingCallMessage that = (IncomingCallMessage) o;

        return call.equals(that.call);
    }

    @Override
    public int hashCode() {
        return call.hashCode();
    }

    public String toString() {
        return call.toString();
    }
}
