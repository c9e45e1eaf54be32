// Stand-in for the AppsFlyer SDK (not the real SDK): init keeps the dev key, start answers success
// through the request listener on the main looper, and every logged event is logged (tag AppsFlyer)
// and kept, in order, in AppsFlyerLib.events as (name, values) pairs for tests to read.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static String devKey;
    public static final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context, String key, final AppsFlyerRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.d("AppsFlyer", "logEvent " + name + " " + values);
        events.add(new Pair<>(name, values));
    }
}
