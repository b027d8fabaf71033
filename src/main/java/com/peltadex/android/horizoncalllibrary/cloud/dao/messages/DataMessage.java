/*
 * Holds one message item: its id, type, direction, status, text data, timestamp, message and
 * header ids, sender details, and a part number with a parts total that MultipartAssemblerImpl
 * uses to rejoin a payload split across several messages. The constructor passes the DataMessage
 * message type to MessageBase. Equality and hashing look at the same eight core fields and ignore
 * the rest, so two parts that differ only in part number, session or sender still compare equal.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import com.peltadex.android.horizoncalllibrary.cloud.dao.Direction;
import com.peltadex.android.horizoncalllibrary.message.MessageType;

import java.util.Date;
import java.util.List;

public class DataMessage extends MessageBase {
    private long id;
    private MessageType type;
    private Direction direction;
    private String status;
    private String data;
    private Date timestamp;
    private long messageId;
    private long headerId;
    private String fromGroupMember;
    private String name;
    /**
     * One-based index of this part, valid from 1 up to partsTotal; MultipartAssemblerImpl logs and
     * drops parts outside that range.
     */
    private int partNumber;
    /**
     * Number of parts the whole payload is split into; the assembler sizes its slot array from the
     * first part it sees for an id and rejects a total of zero or less.
     */
    private int partsTotal;
    private long sessionId;
    private long fromUserExt;
    private String prettyName;
    private List<String> groupUserExts;

    public long getFromUserExt() {
        return fromUserExt;
    }

    public String getName() {
        return name;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public int getPartsTotal() {
        return partsTotal;
    }

    public DataMessage() {
        super(WebMessageType.DataMessage);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public void setPartsTotal(int partsTotal) {
        this.partsTotal = partsTotal;
    }

    public String getData() {
        return data;
    }

    public Direction getDirection() {
        return direction;
    }
    
    public String getFromGroupMember() {
        return fromGroupMember;
    }

    /**
     * Boxes the primitive field, so the result is never null; getMessageId below works the same
     * way.
     */
    public Long getHeaderId() {
        return headerId;
    }

    public long getId() {
        return id;
    }

    public Long getMessageId() {
        return messageId;
    }

    public String getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public MessageType getType() {
        return type;
    }
    
    public void setFromGroupMember(String fromGroupMember) {
        this.fromGroupMember = fromGroupMember;
    }
    
    @Override
    public String toString() {
        return "DataMessage{" +
                "id=" + id +
                ", type=" + type +
                ", direction=" + direction +
                ", status=" + status +
                ", data='" + data + '\'' +
                ", timestamp=" + timestamp +
                ", messageId=" + messageId +
                ", headerId=" + headerId +
                ", fromGroupMember=" + getFromGroupMember() +
                '}';
    }

    public void setData(String data) {
        this.data = data;
    }
    
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * The argument is unboxed into a long field, so passing null throws NullPointerException; the
     * long overload below takes primitives directly.
     */
    public void setHeaderId(Long headerId) {
        this.headerId = headerId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }
    
    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setFromUserExt(long fromUserExt) {
        this.fromUserExt = fromUserExt;
    }

    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }

    public void setGroupUserExts(List<String> groupUserExts) {
        this.groupUserExts = groupUserExts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataMessage that = (DataMessage) o;

        // type and direction are compared by reference with !=, while status, data and timestamp
        // use null-safe equals.
        if (id != that.id) return false;
        if (type != that.type) return false;
        if (direction != that.direction) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
            return false;
        if (messageId != that.messageId) return false;
        if (headerId != that.headerId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Accumulates in a long so messageId and headerId can be added without a cast, then keeps
        // the low 32 bits. With id 1 and every other field null or zero, seven multiplications
        // give 31^7 = 27512614111, which the cast turns into 1742810335.
        long result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + messageId;
        result = 31 * result + headerId;
        return (int) result;
    }
}
