// Stand-in for the Tapjoy SDK (not the real library): connect succeeds, connected from the
// onConnectSuccess callback on the main looper; keeps the user id, the video listener (which
// TJPlacement's blank videos call) and the user tags, logging (tag Tapjoy) the id and tag changes.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public class Tapjoy {
    public static String userId;
    public static final Set<String> userTags = new LinkedHashSet<String>();
    static TJVideoListener videoListener;
    private static boolean connected;

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        connected = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            listener.onConnectSuccess();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        Log.d("Tapjoy", "setUserID " + id);
        userId = id;
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    /** Actions (the publisher's pay-per-action events) have no one to reach here. */
    public static void actionComplete(String actionId) {
    }

    public static void addUserTag(String tag) {
        Log.d("Tapjoy", "addUserTag " + tag);
        userTags.add(tag);
    }

    public static void removeUserTag(String tag) {
        Log.d("Tapjoy", "removeUserTag " + tag);
        userTags.remove(tag);
    }

    public static void clearUserTags() {
        Log.d("Tapjoy", "clearUserTags");
        userTags.clear();
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
