/*
 * Builds the single status notification for a transfer and posts every state under one id, so each
 * call replaces the last one: awaiting, sending or receiving with a progress bar, then done or
 * failed. The ongoing states carry a Cancel action that starts the service with a cancel intent.
 * The finished states can be dismissed and clear themselves when tapped.
 */
package com.synoren.WiFiShoot.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.synoren.WiFiShoot.R;

public class ShootNotifications {
	/**
	 * Request code for the cancel PendingIntent; NOTIFICATION_ID is also the id the service passes
	 * to startForeground.
	 */
	public static int REQ_CODE = 333;
	public static int NOTIFICATION_ID = 42;
	private final boolean isSender;
	private final Context context;
	private final NotificationManager notificationManager;

	public ShootNotifications(Context context, boolean isSender) {
		this.context = context;
		this.isSender = isSender;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * sharedPendingIntent may be null, and then tapping opens nothing.
	 */
	public void notifySuccess(String fileName, PendingIntent sharedPendingIntent) {
		NotificationCompat.Builder builder = getBaseBuilder(context.getString(R.string.done), fileName, false);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		if (sharedPendingIntent != null) builder.setContentIntent(sharedPendingIntent);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	public void notifyFail() {
		NotificationCompat.Builder builder = getBaseBuilder(context.getString(R.string.fail), null, false);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Returned instead of posted, so the service can hand it to startForeground.
	 */
	public Notification getAwaitingNotification() {
		NotificationCompat.Builder builder = getBaseBuilder(context.getString(R.string.awaiting_connection), null, true);
		builder.setOngoing(true);
		return builder.build();
	}


	public void notifyAwaiting () {
		notificationManager.notify(NOTIFICATION_ID, getAwaitingNotification());
	}

	public void notifyPercentage(int progress_percent, String fileName) {
		String title = context.getString(isSender ? R.string.sending : R.string.receiving);
		NotificationCompat.Builder builder = getBaseBuilder(title, fileName, true);
		builder.setOngoing(true);
		// A negative percent is clamped to 0 against a fixed maximum of 100.
		builder.setProgress(100, (progress_percent < 0) ? 0 : progress_percent, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private NotificationCompat.Builder getBaseBuilder(String title, String text, boolean needCancel) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Keeps the frequent progress updates from alerting again each time.
		builder.setOnlyAlertOnce(true);
		builder.setSmallIcon(R.drawable.notification);

		builder.setAutoCancel(false);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(text);

		if (needCancel) {
			Intent serviceIntent = ShootService.getCancelIntent(context);
			// FLAG_ONE_SHOT lets the cancel intent fire only once.
			PendingIntent pi = PendingIntent.getService(context, REQ_CODE, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
			builder.addAction(R.drawable.ic_stat_cancel, context.getString(R.string.cancel), pi);
		}
		return builder;
	}
}
