/*
 * Holds the content of one status-bar notification and posts it to, or cancels it from,
 * NotificationManager under a fixed id. The constructor registers a low-importance channel on API
 * 26 and later. updatePendingIntent replaces the icon, texts and tap intent. sendNotification
 * builds from whatever fields are set at that moment, so a call made before updatePendingIntent
 * posts the ticker as the title, no text and no content intent. Every post uses the same id, so it
 * replaces the previous one, and clrearNotification removes it.
 */
package com.velrelor.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.velrelor.Main;
import com.velrelor.R;

/**
 * The status-bar notification posted while Main is in the background; tapping it brings Main
 * back. Main sets its texts in onResume, posts it in onStop and clears it in onStart.
 */
public class StatusBarNotification {
	/**
	 * A single id means a new post replaces the shown notification rather than adding a second
	 * one, and cancel removes exactly that one.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * The builder must use the same channel id that the constructor registered. Otherwise API 26
	 * and later has no channel to post to.
	 */
	private static final String CHANNEL_ID = "velrelor";

	/**
	 * Not final, because updatePendingIntent replaces the large icon each time the texts change.
	 */
	private int icon;
	private final int smallIcon;
	private final CharSequence ticker;
	private CharSequence title;
	/**
	 * Stays null until updatePendingIntent runs, and the builder is then given a null text.
	 */
	private CharSequence text = null;
	private PendingIntent pendingIntent = null;

	/**
	 * icon is the large icon, smallIcon the status-bar icon. The title starts as the ticker.
	 */
	public StatusBarNotification(Context context, int icon, int smallIcon, CharSequence ticker) {
		this.icon = icon;
		this.smallIcon = smallIcon;
		this.ticker = ticker;
		this.title = ticker;
		// Notifications need a channel from API 26; creating an existing one again changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
			getManager(context).createNotificationChannel(channel);
		}
	}

	/**
	 * Sets the texts and the intent that brings the app's task (with Main) back to the front.
	 */
	public void updatePendingIntent(Context context, int icon, CharSequence title, CharSequence text) {
		this.icon = icon;
		this.title = title;
		this.text = text;
		Intent intent = new Intent(context, Main.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is needed because the intent is started from outside an activity. Together with
		// the launcher action and category, it starts Main the way the launcher does, so an
		// existing task is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
		// refresh it. API 31 and later require a mutability flag, which is why FLAG_IMMUTABLE is
		// set.
		pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public void sendNotification(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder = new Notification.Builder(context, CHANNEL_ID);
		else
			builder = new Notification.Builder(context);
		// The large icon is decoded from resources again on every post. setAutoCancel removes the
		// notification once it is tapped.
		builder.setSmallIcon(smallIcon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// getNotification, not build(): the manifest allows API 11, and build() came with API 16.
		getManager(context).notify(NOTIFICATION_ID, builder.getNotification());
	}

	public void clrearNotification(Context context) {
		getManager(context).cancel(NOTIFICATION_ID);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
