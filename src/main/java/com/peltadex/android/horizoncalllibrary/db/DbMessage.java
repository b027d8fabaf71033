/*
 * Holds one message behind the MessageRecord interface. The full constructor rejects a null
 * number, may reformat the number for dialing and copies every field; for direction 1 only, it
 * also derives a TTL timestamp string from ttl. Two other constructors build placeholders with
 * empty strings and zeros, and one of them carries only a Future that getFutureMessage hands back.
 * equals and hashCode use the same set of fields and leave out ttl, ttlTimeStamp and
 * messageLinkId, so messages that differ only in those fields count as equal.
 */
package com.peltadex.android.horizoncalllibrary.db;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.util.concurrent.Future;

public class DbMessage implements MessageRecord {
    protected final String number;
    protected final int direction;
    protected final String message;
    protected final byte type;
    protected final String date;
    /**
     * The constructor that takes no separate date2 sets this to the same value as date.
     */
    private final String date2;
    protected final int status;
    protected final boolean isNew;
    protected final String reference;
    protected final String reference2;
    protected final long messageId;
    protected final long headerId;
    private final boolean carbonCopy;

    private final String messageLinkId;

    /* Time to live fields */
    protected int ttl;
    /**
     * Not final, so DbMessageWithTtl can overwrite it after super() returns; it stays empty unless
     * direction is 1 or a subclass assigns it.
     */
    protected String ttlTimeStamp;

    /**
     * Set only by the Future constructor and null otherwise; equals treats null on both sides as a
     * match.
     */
    private Future<MessageRecord> futureMessage;

    /**
     * All three placeholders hold identical empty values, so equals treats them as equal to each
     * other and to any new DbMessage(); only == tells them apart.
     */
    public static final MessageRecord NULL_MESSAGE = new DbMessage();
    public static final MessageRecord NULL_MESSAGE_2 = new DbMessage();
    public static final MessageRecord NULL_MESSAGE_3 = new DbMessage();

    public DbMessage() {
	number = "";
	direction = 0;
	message = "";
	type = 0;
	date = "";
	date2 = "";
	status = 0;
	isNew = false;
	reference = "";
	reference2 = "";
	messageId = 0;
	headerId = 0;
	carbonCopy = false;
	messageLinkId = "";

	ttl = 0;
	ttlTimeStamp = "";
    }

    public DbMessage(String number, int direction, String message,
	    byte type, String date, int status, boolean isNew,
	    String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
	    String messageLinkId, int ttl) {
	// Passes date twice, so date2 equals date for messages built this way.
	this(number, direction, message, type, date, date, status, isNew,
		reference, reference2, messageId, headerId, carbonCopy, messageLinkId, ttl);
    }

    public DbMessage(String number, int direction, String message,
	    byte type, String date, String date2, int status, boolean isNew,
	    String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
	    String messageLinkId,int ttl) {

	// Only number is null-checked; other reference arguments are stored as given, and equals and
	// hashCode allow them to be null.
	if (number == null) {
	    throw new IllegalArgumentException("Message Number cannot be null");
	}

	// When isNotValidEmail returns true, directions 0 to 3 pass the number through
	// formatForDialing; any other direction keeps the number as given.
	if (ViewContactActivity.isNotValidEmail(number)) {
	    switch (direction) {
	    case 0:
	    case 2:
		number = CallSignaling.callState.formatForDialing(number);
		break;
	    case 1:
	    case 3:
		number = CallSignaling.callState.formatForDialing(number);
		break;
	    }
	}

	this.number = number;
	this.direction = direction;
	this.message = message;
	this.type = type;
	this.date = date;
	this.date2 = date2;
	this.status = status;
	this.isNew = isNew;
	this.reference = reference;
	this.reference2 = reference2;
	this.messageId = messageId;
	this.headerId = headerId;
	this.carbonCopy =  carbonCopy;
	this.messageLinkId = messageLinkId;

	this.ttl = ttl;
	// ttlTimeStamp is derived from ttl only for direction 1; for any other direction the
	// constructor leaves it empty.
	if(direction == 1) {
	    this.ttlTimeStamp = CallUtils.futureTimestamp(this.ttl);
	} else {
	    this.ttlTimeStamp = "";
	}
    }

    /**
     * Placeholder wrapping a pending result; every other field takes the same empty or zero value
     * as in the no-argument constructor.
     */
    public DbMessage(Future<MessageRecord> futureMessage) {
	this.futureMessage = futureMessage;

	number = "";
	direction = 0;
	message = "";
	type = 0;
	date = "";
	date2 = "";
	status = 0;
	isNew = false;
	reference = "";
	reference2 = "";
	messageId = 0;
	headerId = 0;
	carbonCopy = false;
	messageLinkId = "";

	ttl = 0;
	ttlTimeStamp = "";
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getNumber()
     */
    @Override
    public String getNumber() {
	return number;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getDirection()
     */
    @Override
    public int getDirection() {
	return direction;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getMessage()
     */
    @Override
    public String getMessage() {
	return message;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getType()
     */
    @Override
    public byte getType() {
	return type;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getDate()
     */
    @Override
    public String getDate() {
	return date;
    }

    /**
     * The getClass comparison means a DbMessage never equals a DbMessageWithTtl, even when every
     * compared field matches.
     */
    @Override
    public boolean equals(Object obj) {
	boolean result = false;
	if (this == obj) {
	    result = true;
	} else if (obj != null && getClass() == obj.getClass()) {
	    DbMessage other = (DbMessage) obj;
	    result = (date == null ? other.date == null : date.equals(other.date))
		    && (date2 == null ? other.date2 == null : date2.equals(other.date2))
		    && direction == other.direction
		    && (futureMessage == null ? other.futureMessage == null : futureMessage.equals(other.futureMessage))
		    && headerId == other.headerId
		    && carbonCopy == other.carbonCopy
		    && isNew == other.isNew
		    && (message == null ? other.message == null : message.equals(other.message))
		    && messageId == other.messageId
		    && (number == null ? other.number == null : number.equals(other.number))
		    && (reference == null ? other.reference == null : reference.equals(other.reference))
		    && (reference2 == null ? other.reference2 == null : reference2.equals(other.reference2))
		    && status == other.status
		    && type == other.type;
	}
	return result;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getDate2()
     */
    @Override
    public String getDate2() {
	return date2;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getStatus()
     */
    @Override
    public int getStatus() {
	return status;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#isNew()
     */
    @Override
    public boolean isNew() {
	return isNew;
    }

    /**
     * Mixes exactly the fields that equals compares, so equal messages hash alike. Each long folds
     * its high 32 bits into its low 32 bits, and each boolean adds 1231 or 1237, as
     * Boolean.hashCode does.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((date == null) ? 0 : date.hashCode());
	result = prime * result + ((date2 == null) ? 0 : date2.hashCode());
	result = prime * result + direction;
	result = prime
		* result
		+ ((futureMessage == null) ? 0 : futureMessage.hashCode());
	result = prime * result + (int) (headerId ^ (headerId >>> 32));
	result = prime * result + (carbonCopy ? 1231 : 1237);
	result = prime * result + (isNew ? 1231 : 1237);
	result = prime * result + ((message == null) ? 0 : message.hashCode());
	result = prime * result + (int) (messageId ^ (messageId >>> 32));
	result = prime * result + ((number == null) ? 0 : number.hashCode());
	result = prime * result
		+ ((reference == null) ? 0 : reference.hashCode());
	result = prime * result
		+ ((reference2 == null) ? 0 : reference2.hashCode());
	result = prime * result + status;
	result = prime * result + type;
	return result;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getReference()
     */
    @Override
    public String getReference() {
	return reference;
    }

    /**
     * @return the reference2
     */
    @Override
    public String getFromGroupMember() {
	// Returns reference2; the callerID constructor of DbMessageWithTtl fills it with the caller ID
	// as a decimal string.
	return reference2;
    }

    /**
     * Returns the same field as getMessage; DbMessageWithTtl overrides it with the same result.
     */
    public String getMessageContent() {
	return message;
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.MessageRecord#getMessageId()
     */
    @Override
    public long getMessageId() {
	return messageId;
    }

    @Override
    public long getHeaderId() {
	return headerId;
    }

    /**
     * @return the futureMessage
     */
    @Override
    public Future<MessageRecord> getFutureMessage() {
	return futureMessage;
    }

    @Override
    public boolean isCarbonCopy() {
        return carbonCopy;
    }

    /**
     * @return the messageLinkID
     */
    @Override
    public String getMessageLinkId() {
        return messageLinkId;
    }

    @Override
    public String getTtlTimeStamp() {
	return ttlTimeStamp;
    }

    @Override
    public int getTtl() {
	return ttl;
    }

    @Override
    public String toString() {
        // Lists every field except ttl, which appears only indirectly through ttlTimeStamp.
        return "DbMessage [number=" + number + ", direction=" + direction
                + ", message=" + message + ", type=" + type + ", date="
                + date + ", date2=" + date2 + ", status=" + status
                + ", isNew=" + isNew + ", reference=" + reference
                + ", reference2=" + reference2 + ", messageId=" + messageId
                + ", headerId=" + headerId + ", isCarbonCopy=" + carbonCopy
                + ", futureMessage=" + futureMessage + ", messageLinkID="
                + messageLinkId + ", ttlTimeStamp=" + ttlTimeStamp + "]";
    }
}
