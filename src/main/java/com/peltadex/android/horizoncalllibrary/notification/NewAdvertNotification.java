/*
 * New-advert alert whose body is the advert title and whose id is 20,000,000 plus the advert
 * extension's last six digits. NewTextMessageNotification uses the same base, so matching digits
 * give matching ids.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.HashMap;

public class NewAdvertNotification extends BaseNotification {

    public NewAdvertNotification(Context c, String advertExt, int numberMessages, String advertTitle, HashMap<String, String> data) {
        super(c, advertExt, Strings.newAdvertTicker, advertTitle, "INewAdvertNotify", numberMessages, data);

    }

    @Override
    public int getNotificationId() {
        return millionsOf(20) + lastSixDigitsOf(callerId);
    }
}
