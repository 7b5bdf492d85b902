/*
 * Posts and removes status-bar notifications under an id the caller chooses; posting again with
 * the same id replaces the earlier notification. On Android 8 and later each post first creates
 * the high-importance chat channel, and repeating that for an existing channel does not make a
 * second one.
 */
package com.fl.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows and clears the app's notifications in the status bar.
 */
public class NotificationUtils {
	private static final String CHANNEL_ID = "chat";
	private static final String CHANNEL_NAME = "聊天消息";

	/**
	 * Shows notification notifyId; tapping it starts intent. requestCode tells the pending intents
	 * of different notifications apart.
	 */
	public static void doNotify(Intent intent, Context context, int iconRes, String ticker, String title,
			String text, boolean sound, boolean vibrate, int notifyId, int requestCode) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// FLAG_UPDATE_CURRENT makes a later post with the same requestCode update the extras of
		// the existing pending intent. From API 23 the intent is also marked immutable, which API
		// 31 and later require a flag for.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// With both switches off, defaults stays 0 and no default sound or vibration is requested.
		int defaults = 0;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSmallIcon(iconRes).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).setWhen(System.currentTimeMillis()).setDefaults(defaults);
		nm.notify(notifyId, builder.build());
	}

	public static void clearNotify(Context context, int notifyId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}
}
