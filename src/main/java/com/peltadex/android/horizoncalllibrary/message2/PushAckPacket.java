/*
 * Parses an incoming push acknowledgement. The constructor reads a fixed little-endian layout of
 * sender, header ID, message ID, recipient and generic-data size, and also clears Session.deviceId
 * and Session.defaultRoute as shared state. The generic data text arrives later through
 * setGenericData, which hands it to CallSignaling.parseGenericData and then builds the receipt
 * time from Session.deviceId. That call must follow construction for getCalendar to return
 * anything but null. Equality and hashing use the parsed fields and the generic data but ignore
 * the calendar.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

public class PushAckPacket {

    protected final MiniHeader miniHeader;
    protected final long senderUserExt;
    protected final long headerId;
    protected final long messageId;
    protected final long recipientUserExt;
    protected final int recipientNodeId;
    protected final short genericDataSize;
    protected String genericData;
    private Calendar calendar;

    public PushAckPacket(byte[] byteAckInput) {
        // Input must hold at least 44 bytes (6 header, four longs, an int and a short). Anything
        // shorter throws BufferUnderflowException, and trailing bytes are ignored.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(byteAckInput);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byte[] miniHeader = new byte[6];
        byteBuffer.get(miniHeader);
        this.miniHeader = new MiniHeader(miniHeader);

        senderUserExt = byteBuffer.getLong();
        headerId = byteBuffer.getLong();

        messageId = byteBuffer.getLong();

        recipientUserExt = byteBuffer.getLong();
        recipientNodeId = byteBuffer.getInt();

        genericDataSize = byteBuffer.getShort();

        // The generic data bytes themselves are not read from the buffer; the text stays empty
        // until a setter supplies it.
        genericData = "";

        Session.deviceId = "";
        Session.defaultRoute = -1;
    }

    public short getGenericDataSize() {
        return this.genericDataSize;
    }

    public void setGenericData(String genericData) {
        this.genericData = genericData;
        storeGenericData(this.genericData, true);
        // Runs after parsing, so it uses whatever value Session.deviceId holds at that point. If
        // it is still the empty string set in the constructor, the calendar becomes the current
        // time.
        setCalendarFromString(Session.deviceId);
    }

    public void storeGenericData(String gData, boolean doAutoLogoff) {
        this.genericData = gData;
        CallSignaling.parseGenericData(this.genericData, doAutoLogoff);
    }

    public long getHeaderId() {
        return this.headerId;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public long getRecipientUserExt() {
        return this.recipientUserExt;
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public long getSenderExt() {
        return this.senderUserExt;
    }

    /**
     * The sender as a number string, as the conversations are keyed.
     */
    public String getNumber() {
        return String.valueOf(this.senderUserExt);
    }

    /**
     * The receipt time set from the generic data (now when it carried none).
     */
    public Calendar getTimestamp() {
        // Until a calendar is set, each call returns a new Calendar for the current moment rather
        // than storing one.
        return this.calendar == null ? Calendar.getInstance() : this.calendar;
    }

    public void setCalendarFromString(String datetime) {

        // Only a 10-character string is parsed; any other length gives the current time. Ten
        // characters that are not all digits throw NumberFormatException.
        if (StringUtils.isNotEmpty(datetime) && datetime.length() == 10) {
            // MMDDHHmmss
            int month = Integer.parseInt(datetime.substring(0, 2));
            int day = Integer.parseInt(datetime.substring(2, 4));
            int hour = Integer.parseInt(datetime.substring(4, 6));
            int minutes = Integer.parseInt(datetime.substring(6, 8));
            int seconds = Integer.parseInt(datetime.substring(8, 10));

            this.calendar = Calendar.getInstance(TimeZone.getDefault());

            int offset = this.calendar.get(Calendar.ZONE_OFFSET) + this.calendar.get(Calendar.DST_OFFSET);
            // The local zone plus daylight offset is added in whole hours, so a +5:30 zone adds
            // only 5. For "0315143005" at UTC+2 the result is 16:30:05 on 15 March of the current
            // year. Hours past 23 roll into the next day because Calendar is lenient, and
            // milliseconds keep their current value.
            hour += offset / 3600000;

            this.calendar.set(this.calendar.get(Calendar.YEAR), month - 1, day, hour, minutes, seconds);
            this.calendar.setTimeZone(TimeZone.getDefault());
        } else {
            this.calendar = Calendar.getInstance();
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass()) {

            PushAckPacket that = (PushAckPacket) o;

            equals = (genericData == null ? that.genericData == null : genericData.equals(that.genericData))
                    && genericDataSize == that.genericDataSize && headerId == that.headerId && messageId == that.messageId
                    && (miniHeader == null ? that.miniHeader == null : miniHeader.equals(that.miniHeader))
                    && recipientNodeId == that.recipientNodeId && recipientUserExt == that.recipientUserExt
                    && senderUserExt == that.senderUserExt;

        }
        return equals;
    }

    @Override
    public int hashCode() {

        int result = genericData == null ? 0 : genericData.hashCode();
        result += 31;
        result = 31 * result + genericDataSize;
        result = 31 * result + (int) (headerId ^ (headerId >>> 32));
        result = 31 * result + (int) (messageId ^ (messageId >>> 32));
        result = 31 * result + (miniHeader != null ? miniHeader.hashCode() : 0);
        result = 31 * result + recipientNodeId;
        result = 31 * result + (int) (recipientUserExt ^ (recipientUserExt >>> 32));
        result = 31 * result + (int) (senderUserExt ^ (senderUserExt >>> 32));

        return result;
    }

    @Override
    public String toString() {
        return "PushAck [senderUserExt=" + senderUserExt + ", headerId=" + headerId + ", messageId=" + messageId
                + ", recipientUserExt=" + recipientUserExt + ", recipientNodeId=" + recipientNodeId
                + ", genericDataSize=" + genericDataSize + ", genericData=" + genericData + ", miniHeader="
                + miniHeader + "]";
    }
}
