/*
 * Carries one conversation: who it is from, whether it is a group and with which user extensions,
 * its DataMessage list, an unread flag, the last activity time and a session id. The constructor
 * tags the instance with the Conversation message type through the setter inherited from
 * MessageBase. Every field is set and read through plain accessors, and the list setters store the
 * caller's list as is. toString builds a readable dump that nests each message's own toString and
 * renders the group list through a private helper.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao.messages;

import java.util.Date;
import java.util.List;

public class Conversation extends MessageBase {
    private int id;
    private String prettyName;
    private String fromUserExt;
    private String fromSimNumber;
    private List<String> groupUserExts;
    /**
     * Boxed flags such as this one stay null until set, so their getters can return null, and
     * unboxing that into a boolean throws NullPointerException.
     */
    private Boolean isGroup;

    private List<DataMessage> messages;
    private Boolean hasUnreadMessages;
    private Date lastActivity;

    private Boolean isSystemMessage;
    private long sessionId;
    
    private String fromGroupMember;

    public Conversation() {
        setWebMessageType(WebMessageType.Conversation);
    }

    public String getFromGroupMember() {
        return fromGroupMember;
    }

    public String getFromSimNumber() {
        return fromSimNumber;
    }

    public String getFromUserExt() {
        return fromUserExt;
    }

    public List<String> getGroupUserExts() {
        return groupUserExts;
    }

    public Boolean getHasUnreadMessages() {
        return hasUnreadMessages;
    }

    public int getId() {
        return id;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public Boolean getIsSystemMessage() {
        return isSystemMessage;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public List<DataMessage> getMessages() {
        return messages;
    }

    public String getPrettyName() {
        return prettyName;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setFromGroupMember(String fromGroupMember) {
        this.fromGroupMember = fromGroupMember;
    }

    public void setFromSimNumber(String fromSimNumber) {
        this.fromSimNumber = fromSimNumber;
    }

    public void setFromUserExt(String fromUserExt) {
        this.fromUserExt = fromUserExt;
    }

    public void setGroupUserExts(List<String> groupUserExts) {
        this.groupUserExts = groupUserExts;
    }

    
    public void setHasUnreadMessages(Boolean hasUnreadMessages) {
        this.hasUnreadMessages = hasUnreadMessages;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    
    public void setIsSystemMessage(Boolean isSystemMessage) {
        this.isSystemMessage = isSystemMessage;
    }

    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setMessages(List<DataMessage> messages) {
        this.messages = messages;
    }

    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
    
 
    /**
     * Renders the group list for toString: null gives "null", an empty list gives "empty", and
     * ["12","34"] gives "[12,34]", since a comma follows every element but the last.
     */
    private String groupUserExtsToString() {
        String result = "";
        
        if (groupUserExts == null) {
            result = "null";
        }
        else if (groupUserExts.size() == 0) {
            result = "empty";
        }
        else {
            result += "[";
            for (int x = 0; x < groupUserExts.size(); ++x) {
                result += groupUserExts.get(x);
                if (x != groupUserExts.size() - 1) result += ",";
            }
            
            result += "]";
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        // Each message's toString is appended with no separator, so two messages print as
        // [DataMessage{...}DataMessage{...}]; a null list prints as [].
        StringBuffer buffer = new StringBuffer();
        
        if (messages == null) buffer.append("[]");
        else {
            buffer.append('[');
            for(DataMessage m:messages) {
                buffer.append(m.toString());
            }
            buffer.append(']');
        }
        
        // The id field is printed under the label groupId, and fromGroupMember is left out of the
        // output.
        return "Conversation{" +
                "sessionId=" + getSessionId() +
                ", groupId=" + getId() +
                ", prettyName=" + getPrettyName() +
                ", hasUnreadMessages=" + getHasUnreadMessages() +
                ", lastActivity=" + getLastActivity() +
                ", fromUserExt=" + getFromUserExt() +
                ", fromSimNumber=" + getFromSimNumber() +
                ", isGroup=" + getIsGroup() +
                ", groupUserExts" + groupUserExtsToString() +
                ", isSystemMessage=" + getIsSystemMessage() +
                ", messages=" + buffer.toString() +
                '}';
    }
}
