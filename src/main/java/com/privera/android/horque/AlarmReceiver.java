/*
 * Turns a scheduled alarm broadcast into a system notification. onReceive reads title, message,
 * id, DeepLink, channel and uid from the intent's extras and builds the notification on the given
 * channel. It attaches a tap action that opens HorqueActivity on top of its declared parent stack,
 * carrying the deep link, the uid and a note_src of "local". The id from the extras serves as both
 * the PendingIntent request code and the notification id.
 */
package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class AlarmReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Extras are required: getExtras returns null for an intent without any, and the reads
		// below would then throw; a missing "id" reads as 0.
		Bundle bundle = intent.getExtras();
		String title = bundle.getString("title");
		String text = bundle.getString("message");
		int id = bundle.getInt("id");
		String deeplink = bundle.getString("DeepLink");
		String channel = bundle.getString("channel");
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
		builder.setSmallIcon(R.drawable.notification)
				.setLargeIcon(icon)
				.setSound(alarmSound)
				.setVibrate(new long[] {0, 500})
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		
		Intent targetIntent = new Intent(context, HorqueActivity.class);
		// Only a non-empty link is forwarded, so both "" and null open the activity without a
		// DeepLink extra.
		if (deeplink != null && !deeplink.isEmpty())
		{
			Bundle deepLinkExtras = new Bundle();
			deepLinkExtras.putString("DeepLink", deeplink);
			targetIntent.putExtras(deepLinkExtras);

		}

		String uid = bundle.getString("uid");
		if (uid != null)
		{
			targetIntent.putExtra("note_uid", uid);
		}

		targetIntent.putExtra("note_src", "local");
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(HorqueActivity.class);
		stackBuilder.addNextIntent(targetIntent);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
			flags |= PendingIntent.FLAG_IMMUTABLE;

		// The notification's id is the request code, so each notification keeps its own extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, flags);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing id here means an alarm with the same id replaces the visible notification
		// instead of adding a second one.
		notificationManager.notify(id, builder.build());
	}
}
