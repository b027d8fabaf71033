/*
 * Runnable that registers a new joiner's userext as an app user and, when the main activity
 * exists, posts a notification naming the contact. MessageProcessor.handleNewJoiner runs it on its
 * own executor thread, so it reads the static MainActivity.instance from a background thread.
 */
package com.peltadex.android.horizoncalllibrary.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.Random;

class VoicemailNotifier implements Runnable {

	final MessageProcessor processor;
	final long userExt;
	final long userExtId;

	VoicemailNotifier(MessageProcessor paramMessageProcessor,
			long newJoinerUserExt2) {
		this.processor = paramMessageProcessor;
		this.userExt = newJoinerUserExt2;

		this.userExtId = this.userExt;
	}

	@Override
	public void run() {
		//adds the number to the app users and then shows a notification
		Session.addNumberToAppUsers(String.valueOf(userExtId));

		String intent_sms_body = Session.getContactName(
				String.valueOf(userExtId), true);

		// Without a live MainActivity only the app-user registration happens and no notification
		// is shown.
		if (null != MainActivity.instance) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					MainActivity.instance)
					.setSmallIcon(
							DrawableIds.icon_app)
					.setContentTitle(
							String.format(
									Strings.NEW_JOINER_FORMAT,
									intent_sms_body))
					.setContentText(
							String.format(
									Strings.NEW_JOINER_FORMAT,
									intent_sms_body));

			Context mContext = MainActivity.instance.getApplicationContext();
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
			// stacking a new one when the notification is tapped.
			Intent notificationIntent = new Intent(mContext,
					MainActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentIntent = PendingIntent
					.getActivity(mContext, 0, notificationIntent, 0);
			mBuilder.setContentIntent(contentIntent);
			// Cancel notification after access
			mBuilder.setAutoCancel(true);
			// Waits 1000 ms, then vibrates twice for 1000 ms with 1000 ms gaps; the light below
			// blinks 3000 ms on and 3000 ms off.
			long[] vibratePattern = new long[] { 1000, 1000, 1000,
					1000, 1000 };
			mBuilder.setVibrate(vibratePattern);
			mBuilder.setLights(0xFF00FF00, 3000, 3000);
			mBuilder.setSound(Uri.parse("android.resource://"
					+ Session.packageName
					+ "/raw/voice_mail_receive"));

			NotificationManager nManager = (NotificationManager) MainActivity.instance
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A random id keeps each joiner's notification from replacing earlier ones, barring a
			// collision.
			nManager.notify(new Random().nextInt(), mBuilder.build());
		}
	}
}
