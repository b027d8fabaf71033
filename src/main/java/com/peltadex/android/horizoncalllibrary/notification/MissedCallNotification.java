/*
 * Missed-call alert whose body is the caller name and whose id is 10,000,000 plus the caller's
 * last six digits, so "12345678" gives 10,345,678.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.HashMap;

public class MissedCallNotification extends BaseNotification {

    public MissedCallNotification(Context c, String caller, int numberMessages, String callerName, HashMap<String, String> data) {
        super(c, caller, Strings.missedCallTicker, callerName, "IMissedCallNotify", numberMessages, data);

    }

    @Override
    public int getNotificationId() {
        return millionsOf(10) + lastSixDigitsOf(callerId);
    }
}
