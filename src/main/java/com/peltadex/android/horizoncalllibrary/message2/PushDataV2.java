/*
 * Holds the fields of a pushed data-message announcement, either decoded from a socket frame or
 * filled from a push notification. The frame constructor reads the header and fixed fields in
 * order; the generic data, Base64 data, scheduled time and ack time come later through setters.
 * setGenericData and setReceivedDate both turn their text into scheduledTime, and getScheduledTime
 * falls back to the current time when neither has been called.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.account.MiniHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A data message announced on the push socket (instruction 8, or 10 for header only) or by a
 * push notification. The 56-byte frame is the MiniHeader followed by, little-endian:
 * recipientUserExt, senderUserExt, headerId, messageId, cdrToken (int64 each), senderNodeId
 * (int32), fileSize (int32) and genericDataSize (int16). The generic data that follows carries
 * the scheduled time (MMDDHHmmss, as in PushAckPacket).
 */
public class PushDataV2 {

    protected MiniHeader miniHeader;
    protected final long recipientUserExt;
    protected final long senderUserExt;
    protected final long headerId;
    protected final long messageId;
    protected final long cdrToken;
    protected final int senderNodeId;
    protected int fileSize;
    protected short genericDataSize;
    protected String genericData;
    protected String encodedData;
    private Calendar scheduledTime;
    private long ackTime;

    public PushDataV2(byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The fixed fields start right after MiniHeader.headerLength bytes. A frame shorter than
        // that plus 50 bytes throws BufferUnderflowException.
        byte[] header = new byte[MiniHeader.headerLength];
        buffer.get(header);
        miniHeader = new MiniHeader(header);

        recipientUserExt = buffer.getLong();
        senderUserExt = buffer.getLong();
        headerId = buffer.getLong();
        messageId = buffer.getLong();
        cdrToken = buffer.getLong();
        senderNodeId = buffer.getInt();
        fileSize = buffer.getInt();
        genericDataSize = buffer.getShort();
        // Only the size of the generic data is read here; the text itself arrives through
        // setGenericData.
        genericData = "";
    }

    /**
     * Builds the record without a frame. miniHeader stays null, so getMiniHeaderType gives 0 until
     * setMiniHeader is called; fileSize stays 0, and scheduledTime is not derived from
     * genericData.
     */
    public PushDataV2(long recipientUserExt, long senderUserExt, long headerId, long messageId, long cdrToken, int senderNodeId,
                      int genericDataSize, String genericData) {
        this.recipientUserExt = recipientUserExt;
        this.senderUserExt = senderUserExt;
        this.headerId = headerId;
        this.messageId = messageId;
        this.cdrToken = cdrToken;
        this.senderNodeId = senderNodeId;
        // Narrowed to 16 bits as in the frame, so 40000 becomes -25536.
        this.genericDataSize = (short) genericDataSize;
        this.genericData = genericData;
    }

    public int getMiniHeaderType() {
        return miniHeader == null ? 0 : miniHeader.instruction;
    }

    public void setMiniHeader(MiniHeader miniHeader) {
        this.miniHeader = miniHeader;
    }

    public long getRecipientUserExt() {
        return recipientUserExt;
    }

    public long getSenderUserExt() {
        return senderUserExt;
    }

    public long getHeaderId() {
        return headerId;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getCdrToken() {
        return cdrToken;
    }

    /**
     * Only the low 8 bits are kept, so a node id of 300 gives 44.
     */
    public byte getSenderNodeId() {
        return (byte) senderNodeId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public short getGenericDataSize() {
        return genericDataSize;
    }

    public void setGenericData(String genericData) {
        this.genericData = genericData;
        // The generic data is read as the scheduled time; text that is not ten digits sets it to
        // now.
        setScheduledTime(genericData);
    }

    /**
     * The message data of a push notification, Base64 as it arrived.
     */
    public String getEncodedData() {
        return encodedData;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    public byte[] getDecodedData() {
        // A null field gives an empty array. Android's Base64.decode throws
        // IllegalArgumentException on bad input.
        return encodedData == null ? new byte[0] : Base64.decode(encodedData, Base64.DEFAULT);
    }

    public void setReceivedDate(Object receivedDate) {
        // Null becomes "", which setScheduledTime turns into now; any other object goes through
        // its toString.
        setScheduledTime(receivedDate == null ? "" : receivedDate.toString());
    }

    /**
     * The conversation the message was filed under (the sender or its alias).
     */
    public long getAckTime() {
        return ackTime;
    }

    public void setAckTime(long ackTime) {
        this.ackTime = ackTime;
    }

    public Calendar getScheduledTime() {
        // Created lazily in the default time zone and then kept, so later calls return the same
        // instance.
        if (scheduledTime == null) {
            scheduledTime = Calendar.getInstance();
        }
        return scheduledTime;
    }

    /**
     * MMDDHHmmss in UTC; anything else means now.
     */
    public void setScheduledTime(String datetime) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Both the length and the digit checks must pass. Month digits 03 become month index 2,
        // because Calendar counts months from 0.
        if (datetime != null && datetime.length() == 10 && datetime.matches("\\d{10}")) {
            // The year is the current UTC year. Calendar is lenient by default, so out-of-range
            // values roll over, for example month 13 into the next year.
            calendar.set(calendar.get(Calendar.YEAR), Integer.parseInt(datetime.substring(0, 2)) - 1, Integer.parseInt(datetime.substring(2, 4)),
                    Integer.parseInt(datetime.substring(4, 6)), Integer.parseInt(datetime.substring(6, 8)), Integer.parseInt(datetime.substring(8, 10)));
            // Zeroing milliseconds makes the result depend only on the ten digits. Without a
            // match, the calendar keeps the current time, milliseconds included.
            calendar.set(Calendar.MILLISECOND, 0);
        }
        scheduledTime = calendar;
    }

    @Override
    public String toString() {
        return "PushDataV2 [instruction=" + getMiniHeaderType() + ", recipientUserExt=" + recipientUserExt + ", senderUserExt=" + senderUserExt
                + ", headerId=" + headerId + ", messageId=" + messageId + ", cdrToken=" + cdrToken + ", senderNodeId=" + senderNodeId
                + ", fileSize=" + fileSize + ", genericDataSize=" + genericDataSize + ", genericData=" + genericData + "]";
    }
}
