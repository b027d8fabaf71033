/*
 * Holds a push notification's preview text, a group flag and a group number as a
 * PushNotificationData. Value equality and hashing cover all three fields.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import com.peltadex.android.horizoncalllibrary.StringUtils;

/**
 * The Notification preview
 */

public class NotificationPreview implements PushNotificationData {
    private String preview;
    private boolean group;
    private String groupNumber;

    @Override
    public String getMessage() {
        return preview;
    }

    @Override
    public void setMessage(String message) {
        // Input that StringUtils.isEmpty reports as empty is stored as "", so getMessage returns
        // "" rather than that input once a message has been set.
        this.preview = StringUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public void setSilent(boolean silent) {
        // The silent setting is stored in the group flag, which equals, hashCode and toString
        // report as the group state.
        this.group = silent;
    }

    @Override
    public String getNumber() {
        return groupNumber;
    }

    @Override
    public void setNumber(String number) {
        this.groupNumber = number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationPreview that = (NotificationPreview) o;

        if (group != that.group) return false;
        // Null-safe comparison, so two previews both holding null are equal, while a null and a
        // non-null preview are not.
        if (preview != null ? !preview.equals(that.preview) : that.preview != null) return false;
        return groupNumber != null ? groupNumber.equals(that.groupNumber) : that.groupNumber == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with the usual multiplier of 31, so equal
        // previews always produce equal hashes.
        int result = preview != null ? preview.hashCode() : 0;
        result = 31 * result + (group ? 1 : 0);
        result = 31 * result + (groupNumber != null ? groupNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotificationPreview{" +
                "preview='" + preview + '\'' +
                ", isGroup=" + group +
                ", groupNumber='" + groupNumber + '\'' +
                '}';
    }
}
