/*
 * Builds an Android Notification for the message, advert, item and missed-call subclasses. The
 * constructor takes a notification id from the subclass, registers the notification channel on API
 * 26+, and points an intent at the app's main class with the caller's extras and action. It then
 * wraps the intent in a PendingIntent and picks builder settings by API level before building. Two
 * static helpers compose ids: millionsOf gives the per-type base, and lastSixDigitsOf adds the
 * tail of a caller id.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseNotification {

    protected String text;
    protected String callerId;
    protected int notificationId;
    protected Intent intent;
    /**
     * Built once in the constructor; nothing in this class posts it.
     */
    protected Notification notification;

    /**
     * Called from the constructor after callerId is set, so overrides can read callerId but not
     * the subclass's own fields, which are still unassigned at that point.
     */
    public abstract int getNotificationId();

    /* The pattern is specified as an array of longs to indicate how long to go between each vibration.
    The first number specifies how long to wait before first vibration (in order to offer a delay 
    before starting vibration or can be 0 if you don't want a delay). The next number specifies how 
    long to vibrate, the next how long to pause and so on. */
    protected static final long[] VIBRATE_PATTERN = {1*0, 1*400, 1*400, 1*200, 1*200, 1*200, 1*200};

    @SuppressLint("NewApi")
    public BaseNotification(Context c, String callerId, String ticker, String body, String actionType, int numberMessages, HashMap<String, String> data) {
        text = body;
        this.callerId = callerId;
        // Must stay after callerId is assigned, because the overrides pass callerId to
        // lastSixDigitsOf, which throws for null.
        this.notificationId = getNotificationId();

        String className = Session.mainClassName;
        Notification.Builder builder;
        // The channel-id constructor exists only from API 26; older levels use the context-only
        // one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new Notification.Builder(c, "Globex");

        }
        else{
            builder = new Notification.Builder(c);

        }
        // Runs on every construction; createChannel itself does nothing below API 26.
        createChannel(c);
        // The action set here is replaced by actionType below, before the PendingIntent is
        // created.
        intent = new Intent("intent.my.action");
        intent.setComponent(new ComponentName(Session.packageName,className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null or empty map adds no extras; otherwise each entry becomes one string extra.
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                intent.putExtra(key, value);
            }
        }

        intent.setAction(actionType);

        // Request code 1 is shared by every subclass, so later pending intents match earlier ones;
        // the flags keep the existing pending intent and refresh its extras.
        PendingIntent pIntent = PendingIntent.getActivity(c, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        int icon_statusbar;
        // Lollipop and later use a separate status-bar drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon_statusbar = DrawableIds.icon_statusbar_lollipop;
        } else {
            icon_statusbar = DrawableIds.icon_statusbar;
        }
        // There are three builder paths: API 26+ adds the channel id, API 21+ adds the accent
        // colour through setColor (which does not exist earlier), and older levels omit the
        // colour. In each path the later setAutoCancel(true) overrides the earlier false, so a tap
        // dismisses the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId("Globex")
                    .setContentIntent(pIntent)
                    .setContentTitle(Session.appName)
                    .setContentText(body)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setVibrate(VIBRATE_PATTERN)
                    .setLights(Color.GREEN, 300, 1000)
                    .setColor(c.getResources().getColor(ColorResources.TopNavColor))
                    .setNumber(numberMessages)
                    .setSmallIcon(icon_statusbar)
                    .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), DrawableIds.icon_app))
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setContentIntent(pIntent).setContentTitle(Session.appName).setContentText(body)
                    .setAutoCancel(false).setDefaults(Notification.DEFAULT_SOUND)
                    .setVibrate(VIBRATE_PATTERN).setLights(Color.GREEN, 300, 1000)
                    .setColor(c.getResources().getColor(ColorResources.TopNavColor))
                    .setNumber(numberMessages).setSmallIcon(icon_statusbar)
                    .setLargeIcon(BitmapFactory
                            .decodeResource(c.getResources(), DrawableIds.icon_app))
                    .setTicker(ticker).setWhen(System.currentTimeMillis()).setAutoCancel(true);
        } else {
            builder.setContentIntent(pIntent).setContentTitle(Session.appName).setContentText(body)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_SOUND).setVibrate(VIBRATE_PATTERN)
                    .setLights(Color.GREEN, 300, 1000).setNumber(numberMessages)
                    .setSmallIcon(icon_statusbar).setLargeIcon(BitmapFactory
                            .decodeResource(c.getResources(), DrawableIds.icon_app))
                    .setTicker(ticker).setWhen(System.currentTimeMillis()).setAutoCancel(true);
        }
        notification = builder.build();
    }
    /**
     * Casts the power to int before multiplying, so millionsOf(10) is 10,000,000; any n above 2147
     * overflows int.
     */
    public static int millionsOf(int n) {
        return (int) Math.pow(10, 6)*n;
    }

    /**
     * Returns 0 for email addresses and, after logging, for text that is not a number. Null raises
     * an IllegalArgumentException that the NumberFormatException catch does not handle, so it
     * reaches the caller.
     */
    public static int lastSixDigitsOf(String string) {
        int last6 = 0;
        try {
            if (string == null) {
                throw new IllegalArgumentException("Phone Number cannot be null");
            } else if (ViewContactActivity.isValidEmail(string)) {
                //cant do this for email address
            } else {

                // Strings shorter than six characters are parsed whole: "12345678" gives 345678,
                // and "4321" gives 4321.
                int begin = (string.length() - 6);
                if (begin < 0) {
                    begin = 0;
                }

                last6 = Integer
                        .parseInt(string.substring(begin, string.length()));
            }
        } catch (NumberFormatException nfe) {
            Session.logError("BaseNotification", "Not an integer", nfe);
        }

        return last6;

    }
    /**
     * Uses one fixed channel id, the same one the builder sets on API 26+.
     */
    private void createChannel(Context c){
        // The NotificationChannel class only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Voxly";
            String description = "Global Notification Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Globex", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = c.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
