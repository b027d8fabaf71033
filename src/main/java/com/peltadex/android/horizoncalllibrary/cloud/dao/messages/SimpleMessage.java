/*
 * The fields are private and have no getters, so they reach the Web Client only through Gson,
 * which serialises private fields by name. The caller passes the kind in, unlike TypingOrSeen,
 * which fixes its own.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

/**
 * A one-value notice to the Web Client (a status, a receipt, ...) for the session's conversation.
 */
public class SimpleMessage extends MessageBase {
    private long sessionId;
    private String value;
    private long additionalInfo;
    private int status;
    private String timestamp;

    public SimpleMessage(long sessionId, WebMessageType type, String value, long additionalInfo, int status, String timestamp) {
        super(type);
        this.sessionId = sessionId;
        this.value = value;
        this.additionalInfo = additionalInfo;
        this.status = status;
        this.timestamp = timestamp;
    }
}
