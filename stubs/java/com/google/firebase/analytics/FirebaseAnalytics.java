// Stand-in for Firebase Analytics (not the real SDK): logs (tag FirebaseAnalytics) and keeps what the
// app hands it for tests to read, the user id in FirebaseAnalytics.userId and every logged event, in order, in
// FirebaseAnalytics.events as (name, parameters) pairs (parameters as given, may be null).
// getAppInstanceId() succeeds with an id made once per install (32 hex digits from a random UUID)
// and kept in the application's SharedPreferences "firebase_analytics" under "app_instance_id".
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
    public static String userId;
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    public void setUserId(String id) {
        Log.d("FirebaseAnalytics", "setUserId " + id);
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
        events.add(new Pair<>(name, params));
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
