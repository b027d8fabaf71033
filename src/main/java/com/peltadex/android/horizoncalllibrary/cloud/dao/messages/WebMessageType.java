/*
 * WebQueueClient compares these names with the received kind's text, so renaming a constant
 * changes what is matched on the wire.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

/**
 * Kinds of message exchanged with the web client.
 */
public enum WebMessageType {
    Initialisation,
    Conversation,
    DataMessage,
    MessageSent,
    Logout,
    TypingOrSeen
}
