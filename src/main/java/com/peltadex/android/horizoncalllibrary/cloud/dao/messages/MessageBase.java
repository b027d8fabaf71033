/*
 * Holds the webMessageType field that Gson writes alongside each subclass's fields. WebQueueClient
 * reads that JSON field to pick a handler and falls back to the MessageType header.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

/**
 * Base of the messages exchanged with the Web Client; each names its kind, which travels in the
 * JSON with the other fields.
 */
public abstract class MessageBase implements IWebMessage {
    private WebMessageType webMessageType;

    /**
     * Leaves the kind null; Gson omits null fields by default, so such a message carries no
     * webMessageType in its JSON.
     */
    protected MessageBase() {
    }

    protected MessageBase(WebMessageType webMessageType) {
        this.webMessageType = webMessageType;
    }

    public WebMessageType getWebMessageType() {
        return webMessageType;
    }

    public void setWebMessageType(WebMessageType webMessageType) {
        this.webMessageType = webMessageType;
    }
}
