// Stand-in for Firebase Cloud Messaging (not the real SDK): getToken() succeeds with a registration
// token made once per install (a random UUID) and kept in the application's SharedPreferences
// "firebase_messaging" under "token". getInstance() takes no Context, so the application comes from
// ActivityThread.currentApplication() (hidden framework API, present in android-all and set up by
// Robolectric; this stand-in only runs there). Tests read the token from the task or those prefs.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
