/*
 * Item alert with an empty ticker, a count of 1 and caller id "0"; its id is always 21,000,000,
 * whatever the message.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import java.util.HashMap;

public class NewItemNotification extends BaseNotification {

    public NewItemNotification(Context c, String message, HashMap<String, String> data) {
        super(c, "0", "", message, "INewItemNotify", 1, data);

    }

    @Override
    public int getNotificationId() {
        return millionsOf(21);
    }
}
