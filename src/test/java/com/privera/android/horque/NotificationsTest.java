/*
 * Checks how pushes, delivered to GcmReceiver as a started service, and alarms, delivered to
 * AlarmReceiver's onReceive, become notifications, read back from the shadow NotificationManager.
 * Each notification's content intent is unwrapped to the intent a tap would start. The tests can
 * then see which activity opens and which DeepLink, note_src and note_uid extras it carries.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Extras come as key, value pairs; the service is created and sent one start command, as on a
     * real push.
     */
    private void push(String... keysAndValues) {
        Intent intent = new Intent(context, GcmReceiver.class);
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(GcmReceiver.class, intent).create().startCommand(0, 1);
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    private static Intent tap(Notification n) {
        // Returns the intent the PendingIntent wraps, the one a tap would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushPostsNotificationOneInTheGeneralChannelThatOpensTheGameWithItsLink() {
        push("title", "T", "message", "M", "DeepLink", "game://d", "uid", "9");
        // A push is posted under id 1.
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("General Notifications", n.getChannelId());
        assertEquals("T", text(n, Notification.EXTRA_TITLE));
        assertEquals("M", text(n, Notification.EXTRA_TEXT));
        NotificationChannel channel = manager.getNotificationChannel("General Notifications");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        Intent tap = tap(n);
        assertEquals(HorqueActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("game://d", tap.getStringExtra("DeepLink"));
        // Push taps are marked "sky", where alarm taps below are marked "local".
        assertEquals("sky", tap.getStringExtra("note_src"));
        assertEquals("9", tap.getStringExtra("note_uid"));

        // created once: creating it again would overwrite the description
        channel.setDescription("kept");
        push("message", "again");
        assertEquals("kept", manager.getNotificationChannel("General Notifications").getDescription());
    }

    @Test
    public void aPushFallsBackToTheGameTitleAndToTextAndShowsNothingWithoutEither() {
        // A title alone posts nothing; "text" serves when "message" is missing, and the title then
        // falls back to GameConfig.gameTitle.
        push("title", "T");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        push("text", "X");
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals(GameConfig.gameTitle, text(n, Notification.EXTRA_TITLE));
        assertEquals("X", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void noPushNotificationWhileTheGameRuns() {
        // While the activity is alive a push posts nothing; once it is destroyed the same push
        // posts one notification.
        ActivityController<HorqueActivity> game = Robolectric.buildActivity(HorqueActivity.class).setup();
        push("message", "M");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        game.pause().stop().destroy();
        push("message", "M");
        assertEquals(1, shadowOf(manager).size());
    }

    private Notification alarm(int id, String deepLink, String uid) {
        // The id goes as an int extra and onReceive is called directly; the notification is read
        // back under that id.
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra("title", "T").putExtra("message", "M").putExtra("id", id)
                .putExtra("channel", "General Notifications").putExtra("DeepLink", deepLink).putExtra("uid", uid);
        new AlarmReceiver().onReceive(context, intent);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void alarmsPostNotificationsWhoseTapsAreLocalAndKeepTheirOwnUidAndGivenLink() {
        Notification n = alarm(5, "game://a", "3");
        // An empty DeepLink leaves the tap intent with no DeepLink extra, while the uid is kept.
        Notification other = alarm(6, "", "4");
        assertEquals("T", text(n, Notification.EXTRA_TITLE));
        assertEquals("M", text(n, Notification.EXTRA_TEXT));
        Intent tap = tap(n);
        assertEquals("local", tap.getStringExtra("note_src"));
        assertEquals("3", tap.getStringExtra("note_uid"));
        assertEquals("game://a", tap.getStringExtra("DeepLink"));
        assertEquals("4", tap(other).getStringExtra("note_uid"));
        assertFalse(tap(other).hasExtra("DeepLink"));
    }
}
