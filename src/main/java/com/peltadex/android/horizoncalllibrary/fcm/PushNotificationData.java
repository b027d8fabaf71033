/*
 * Notification text, sender number and silent flag, filled while a push is processed.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

public interface PushNotificationData {
    String getMessage();

    void setMessage(String message);

    void setSilent(boolean silent);

    String getNumber();

    void setNumber(String number);
}
