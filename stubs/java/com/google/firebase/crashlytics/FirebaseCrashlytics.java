// Stand-in for Firebase Crashlytics (not the real SDK): logs (tag FirebaseCrashlytics) and keeps what
// the app hands it for tests to read: FirebaseCrashlytics.userId, the custom keys in
// FirebaseCrashlytics.customKeys (in the order first set) and the log lines, in order, in
// FirebaseCrashlytics.logLines.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    public static String userId;
    public static final Map<String, String> customKeys = new LinkedHashMap<>();
    public static final List<String> logLines = new ArrayList<>();

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.d("FirebaseCrashlytics", "setUserId " + id);
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        Log.d("FirebaseCrashlytics", "setCustomKey " + key + " " + value);
        customKeys.put(key, value);
    }

    public void log(String message) {
        Log.d("FirebaseCrashlytics", "log " + message);
        logLines.add(message);
    }
}
