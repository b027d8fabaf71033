/*
 * Message subclass that sets ttlTimeStamp from ttl after the parent constructor runs, whatever the
 * direction. It also offers a static check for numbers that begin with a hidden-number prefix.
 */
package com.peltadex.android.horizoncalllibrary.db;

import com.peltadex.android.horizoncalllibrary.support.CallUtils;

public class DbMessageWithTtl extends DbMessage {

    public static String PREFIX_START = "<";
    public static String PREFIX_END = ">";

    protected static String HIDDEN_PREFIX = "999";
    protected static String INTERNATIONAL_PREFIX = "+999";
    public static String LONG_PREFIX = "00999";
    protected static String ALT_PREFIX = "#999";

    public DbMessageWithTtl(String number, int direction, String message,
            byte type, String date, int status, boolean isNew,
            String reference, String reference2, long messageId, long headerId,
            boolean carbonCopy, String messageLinkID,
            int ttl) {

	// Passing date twice makes date2 equal date. The assignment after super replaces the empty
	// stamp that the parent leaves for directions other than 1.
	super(number, direction, message, type, date, date, status, isNew, reference,
		reference2, messageId, headerId, carbonCopy, messageLinkID,ttl);
	this.ttlTimeStamp = CallUtils.futureTimestamp(ttl);
    }

    public DbMessageWithTtl(String number, int direction, String message,
            byte type, String date, String date2, int status, boolean isNew,
            String reference, String reference2, long messageId, long headerId,
            boolean carbonCopy, String messageLinkID, 
            int ttl) {

	super(number, direction, message, type, date, date2, status, isNew,
		reference, reference2, messageId, headerId, carbonCopy, messageLinkID,ttl);
	this.ttlTimeStamp = CallUtils.futureTimestamp(ttl);
    }

    public DbMessageWithTtl(String number, long callerID, String message,
	    byte type, String date, int status, boolean isNew, String tokenID,
	    long messageId, long headerId, boolean carbonCopy, String messageLinkID, int ttl) {

	// Direction is fixed at 0, tokenID goes into reference and callerID becomes its decimal string
	// in reference2; for example, 42 gives "42".
	super(number, 0, message,
		type, date, date, status, isNew, tokenID,
		String.valueOf(callerID), messageId, headerId, carbonCopy, messageLinkID, ttl);
	this.ttlTimeStamp = CallUtils.futureTimestamp(ttl);
    }

    /**
     * Checks only HIDDEN_PREFIX and LONG_PREFIX: numbers starting "00999" or "999" return true,
     * while those starting "+999" or "#999" return false. A null number throws
     * NullPointerException from startsWith.
     */
    public static boolean isHiddenNumber(String number) {
	return (number.startsWith(DbMessageWithTtl.HIDDEN_PREFIX)
		|| number.startsWith(DbMessageWithTtl.LONG_PREFIX));
    }

    /* (non-Javadoc)
     * @see com.peltadex.android.horizoncalllibrary.db.DbMessage#getMessageContent()
     */
    @Override
    public String getMessageContent() {
        return message;
    }
}
