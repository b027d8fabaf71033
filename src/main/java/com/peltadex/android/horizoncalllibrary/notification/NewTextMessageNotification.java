/*
 * Text-message alert whose body is prefixed with the contact name and a colon, unless the caller
 * starts with "999" or "00999" or equals "0", in which case only callerName is shown. Its id is
 * 20,000,000 plus the caller's last six digits.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.HashMap;

public class NewTextMessageNotification extends BaseNotification {

    public NewTextMessageNotification(Context c, String caller, String callerName, int numberMessages, HashMap<String, String> data) {
        // caller must be non-null, since startsWith is called on it while the base constructor's
        // arguments are evaluated.
        super(c, caller, Strings.newMessageTicker, 
                ((caller.startsWith("999") || caller.startsWith("00999") || caller.equalsIgnoreCase("0"))?
                        "": Session.getContactName(caller, false)+": ")+callerName,
        		"INewTextMessageNotify", numberMessages, data);

    }

    @Override
    public int getNotificationId() {
        return millionsOf(20) + lastSixDigitsOf(callerId);
    }
}
