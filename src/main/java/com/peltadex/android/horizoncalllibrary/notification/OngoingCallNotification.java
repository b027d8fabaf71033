/*
 * Builds the persistent notification shown during a call. It uses a context-only builder, an
 * intent to MainActivity.mainClass carrying actionType, and an immutable PendingIntent. The result
 * is an ongoing, non-auto-cancelling notification with the app title and the given text, and its
 * id is fixed rather than derived from the caller.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public class OngoingCallNotification {

    protected String contentText;
    protected String callerName;
    protected int notificationId;
    protected Intent intent;
    protected Notification notification;

    /**
     * Leaves every field null or 0 and builds no notification.
     */
    public OngoingCallNotification() {

    }

    @SuppressLint("NewApi")
    public OngoingCallNotification(Context c, String caller, String ticker, String body, String actionType) {
        contentText = body;
        this.callerName = caller;
        // getNotificationId ignores the caller, so every instance shares one id, just under the
        // 10,000,000 base that the BaseNotification subclasses add to.
        this.notificationId = getNotificationId();

        // The builder is made after the null check, so it receives the session context when
        // none is given.
        if (c == null) {
            c = Session.getContext();
        }
        Notification.Builder builder = new Notification.Builder(c);
        intent = new Intent(c, MainActivity.mainClass);
        intent.setAction(actionType);
        PendingIntent pIntent = PendingIntent.getActivity(c, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        int icon_statusbar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon_statusbar = DrawableIds.icon_ongoingcall_lollipop;
            // setColor exists only from API 21, so it is set only on this branch.
            builder.setColor(c.getResources().getColor(ColorResources.TopNavColor));
        } else {
            icon_statusbar = DrawableIds.icon_ongoingcall;
        }
        builder.setContentIntent(pIntent).setContentTitle(Session.appName).setContentText(body)
                .setLargeIcon(BitmapFactory
                        .decodeResource(c.getResources(), DrawableIds.icon_app))
                .setTicker(ticker).setWhen(System.currentTimeMillis())
                .setAutoCancel(false).setOngoing(true).setSmallIcon(icon_statusbar);
        notification = builder.build();
    }

    public int getNotificationId() {
        return 9999999;
    }
}
