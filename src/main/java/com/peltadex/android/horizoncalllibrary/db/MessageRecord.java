/*
 * Getters only. WebQueueClient, for example, builds a DbMessage and hands it to MessageListTask as
 * a MessageRecord together with its getMessageId(). Code that reads a record should not assume any
 * particular implementation.
 */
package com.peltadex.android.horizoncalllibrary.db;

import java.util.concurrent.Future;

/**
 * Read-only view of a stored message, implemented by DbMessage and its subclasses.
 */
public interface MessageRecord {

    public abstract String getNumber();

    public abstract int getDirection();

    public abstract String getMessage();

    public abstract byte getType();

    public abstract String getDate();

    public abstract String getDate2();

    public abstract int getStatus();

    public abstract boolean isNew();

    public abstract String getReference();

    /**
     * @return the reference2
     */
    public abstract String getFromGroupMember();

    /**
     * WebQueueClient passes this value to MessageListTask alongside the record itself.
     */
    public abstract long getMessageId();

    public abstract long getHeaderId();

    /**
     * May be null for messages that were not built from a pending result.
     */
    public abstract Future<MessageRecord> getFutureMessage();
    
    public abstract boolean isCarbonCopy();
    
    public abstract String getMessageLinkId();

    /**
     * Empty when no expiry was computed.
     */
    public abstract String getTtlTimeStamp();

    public abstract int getTtl();
}
