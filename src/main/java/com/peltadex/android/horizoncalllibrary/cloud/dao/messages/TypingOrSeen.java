/*
 * The app builds this with its kind fixed to TypingOrSeen, and WebQueueClient reads it back from
 * the Web Client's JSON. The reader uses only contactExt and isTyping; time goes through
 * JsonConverter's Date adapter.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import java.util.Date;

/**
 * Tells the Web Client that a contact is typing (isTyping true) or has seen the conversation at
 * the given time (isTyping false).
 */
public class TypingOrSeen extends MessageBase {
    private long sessionId;
    private String contactExt;
    private Date time;
    /**
     * Boxed, so it can be null after parsing; WebQueueClient treats null as not typing.
     */
    private Boolean isTyping;

    public TypingOrSeen(long sessionId, String contactExt, Date time, Boolean isTyping) {
        super(WebMessageType.TypingOrSeen);
        this.sessionId = sessionId;
        this.contactExt = contactExt;
        this.time = time;
        this.isTyping = isTyping;
    }

    public String getContactExt() {
        return contactExt;
    }

    public Boolean getIsTyping() {
        return isTyping;
    }
}
