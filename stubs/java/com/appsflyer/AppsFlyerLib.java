// Stand-in for the AppsFlyer SDK (not the real SDK): start answers the request listener on the main
// looper, with error 41 (RequestError.NO_DEV_KEY) when the dev key it is given is empty and success
// otherwise, and every logged event is logged (tag AppsFlyer) and kept, in order, in
// AppsFlyerLib.events as (name, values) pairs for tests to read.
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
    public static final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        return this;
    }

    public void start(Context context, String key, final AppsFlyerRequestListener listener) {
        final boolean noKey = key == null || key.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (noKey)
                    listener.onError(41, "No dev key");
                else
                    listener.onSuccess();
            }
        });
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.d("AppsFlyer", "logEvent " + name + " " + values);
        events.add(new Pair<>(name, values));
    }
}
