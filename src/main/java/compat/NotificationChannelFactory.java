package compat;

import android.app.NotificationChannel;

/**
 * Makes the notification channels (API 26+); the caller sets the channel up and registers it
 * with NotificationManager.createNotificationChannel.
 */
public class NotificationChannelFactory {

	public static NotificationChannel createChannel(String id, String name, int importance) {
		return new NotificationChannel(id, name, importance);
	}
}
