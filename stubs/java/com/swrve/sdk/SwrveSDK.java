// Stand-in for the Swrve SDK (not the real library): one instance, made only with an api key, with its
// app id and user (SwrveSDK.appId, userId); events are queued, and sending them once the instance
// exists (sendQueuedEvents, onPause) prints them and keeps them in SwrveSDK.sent. In-app messages, once
// the instance exists with talk on, come from the local campaigns file named by the system property
// horque.swrveCampaigns (default stubs/data/swrve-campaigns.txt), one campaign a line:
// event|action|button|text. An event with a campaign shows its message as a plain dialog whose
// button calls the custom-button listener with the campaign's action.
package com.swrve.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwrveSDK {
    public static int appId;
    public static String userId;
    private static SwrveConfig config;
    public static final List<String> sent = new ArrayList<>();

    private static final List<String> queue = new ArrayList<>();
    private static Activity activity;
    private static ISwrveCustomButtonListener customButtonListener;

    public static void createInstance(Context context, int appId, String apiKey, SwrveConfig config) {
        if (appId <= 0 || apiKey == null || apiKey.isEmpty())
            throw new IllegalArgumentException("Swrve needs an app id and an api key");
        SwrveSDK.appId = appId;
        SwrveSDK.userId = config.getUserId();
        SwrveSDK.config = config;
    }

    public static void onCreate(Activity activity) {
        SwrveSDK.activity = activity;
    }

    public static void onResume(Activity activity) {
        SwrveSDK.activity = activity;
    }

    public static void onPause() {
        sendQueuedEvents();
    }

    public static void onLowMemory() {
    }

    public static void onDestroy(Activity activity) {
        sendQueuedEvents();
        SwrveSDK.activity = null;
    }

    public static void setCustomButtonListener(ISwrveCustomButtonListener listener) {
        customButtonListener = listener;
    }

    public static void event(String name, Map<String, String> payload) {
        queue.add(payload == null ? name : name + " " + payload);
        final SwrveMessage message = getMessageForEvent(name);
        if (message != null && activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(message.text)
                    .setPositiveButton(message.button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            customButtonListener.onAction(message.action);
                        }
                    })
                    .show();
        }
    }

    public static void sendQueuedEvents() {
        if (queue.isEmpty() || config == null)
            return;
        System.out.println("Swrve app " + appId + " user " + userId + " sent " + queue);
        sent.addAll(queue);
        queue.clear();
    }

    public static SwrveMessage getMessageForEvent(String event) {
        if (config == null || !config.isTalkEnabled())
            return null;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("horque.swrveCampaigns",
                    "stubs/data/swrve-campaigns.txt")), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|", 4);
                if (f.length == 4 && f[0].trim().equals(event))
                    return new SwrveMessage(f[1].trim(), f[2].trim(), f[3].trim());
            }
        } catch (IOException e) {
            // no campaigns file: no messages
        }
        return null;
    }
}
