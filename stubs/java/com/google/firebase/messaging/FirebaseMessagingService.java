// Stand-in for Firebase Cloud Messaging's service (not the real SDK): a plain Service the manifest
// declares for the messaging event (action com.google.firebase.MESSAGING_EVENT). The host delivers a
// push by starting it with the data payload as string extras; the extras become a RemoteMessage
// handed to onMessageReceived on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
