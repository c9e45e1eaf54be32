// Stand-in for the Kochava tracker (not the real library): bound to an app id at creation; a device
// id made once per install and kept in the app's SharedPreferences; sessions started and ended are
// kept, in order, in Feature.sessions ("start APPID", "end APPID").
package com.kochava.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Feature {
    public static final List<String> sessions = new ArrayList<>();
    private static String deviceId;
    private final Object appId;

    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    public Feature(Context context, HashMap<String, Object> datamap) {
        appId = datamap.get(INPUTITEMS.KOCHAVA_APP_ID);
        SharedPreferences sp = context.getSharedPreferences(ReferralCapture.PREFS, Context.MODE_PRIVATE);
        deviceId = sp.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString("device_id", deviceId).apply();
        }
    }

    public static String getKochavaDeviceId() {
        return deviceId;
    }

    public void startSession() {
        sessions.add("start " + appId);
    }

    public void endSession() {
        sessions.add("end " + appId);
    }
}
