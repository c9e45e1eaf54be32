/*
 * Receives Firebase Cloud Messaging data messages and turns those carrying text into a system
 * notification that opens HorqueActivity. onMessageReceived reads the title, falling back to
 * GameConfig.gameTitle, and the message from "message" or else "text", along with uid and
 * DeepLink. It then checks HorqueActivity's instance to decide whether to call showNotification.
 * showNotification creates the "General Notifications" channel on Android 8 and later if it is
 * absent, builds the notification and posts it under a fixed id.
 */
package com.privera.android.horque;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.config.GameConfig;

import compat.NotificationChannelFactory;

public class GcmReceiver extends FirebaseMessagingService {

	private void showNotification(String title, String message, String deepLink, String noteSrc, String noteUid) {
		// With a fixed id, each new push replaces any notification still shown from an earlier
		// one; AlarmReceiver's ids come from the alarm instead.
		int id = 1;
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String channelId = "General Notifications";
			NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
			// The channel is created only when missing; Android does not let an app change an
			// existing channel's importance or vibration, so edits here reach only devices where
			// it does not yet exist.
			if (channel == null)
			{
				channel = NotificationChannelFactory.createChannel(channelId, "General Notifications", NotificationManager.IMPORTANCE_HIGH);
				channel.setDescription("General Notifications");
				channel.enableVibration(true);
				channel.setVibrationPattern(new long[] {0, 500});
				notificationManager.createNotificationChannel(channel);
			}
		}

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "General Notifications");
		// setAutoCancel removes the notification when tapped, which AlarmReceiver's notifications
		// do not set.
		builder.setSmallIcon(R.drawable.notification).setLargeIcon(icon).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setVibrate(new long[] {0, 500}).setContentTitle(title).setContentText(message).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		Intent intent = new Intent(this, HorqueActivity.class);
		if (deepLink != null)
			intent.putExtra("DeepLink", deepLink);
		// Both extras are always set here, holding "unknown" when the push carried no uid.
		intent.putExtra("note_src", noteSrc);
		intent.putExtra("note_uid", noteUid);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(HorqueActivity.class);
		stackBuilder.addNextIntent(intent);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			flags |= PendingIntent.FLAG_IMMUTABLE;

		// Request code 0 with FLAG_UPDATE_CURRENT rewrites the extras of the same PendingIntent on
		// every push; together with the fixed id, the one visible notification always carries the
		// latest data.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flags);
		builder.setContentIntent(pendingIntent);
		notificationManager.notify(id, builder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Map<String, String> gcmData = remoteMessage.getData();
		Log.v("Horque", "got message: " + gcmData.toString());

		String title = gcmData.get("title");
		if (title == null)
			title = GameConfig.gameTitle;

		// The source becomes "sky" with the sent uid when the data has a "uid" key; otherwise both
		// stay "unknown".
		String noteSrc = "unknown";
		String noteUid = "unknown";
		String sky_uid = gcmData.get("uid");
		if (sky_uid != null)
		{
			noteSrc = "sky";
			noteUid = sky_uid;
		}

		// "text" is only a fallback key; data with neither key produces no notification and is
		// just logged above.
		String message = gcmData.get("message");
		if (message == null)
			message = gcmData.get("text");
		if (message != null) {
			boolean skipNotification = HorqueActivity.getInstance() != null && !HorqueActivity.getInstance().isBillingSkipped();
			if (!skipNotification)
			{
				Log.d("Horque-GCM", "SENDING NOTIFICATION");
				String deepLink = gcmData.get("DeepLink");
				showNotification(title, message, deepLink, noteSrc, noteUid);
			} 
			else
			{
				Log.d("Horque-GCM", "NOT SENDING NOTIFICATION");
			}
		}
	}
}
