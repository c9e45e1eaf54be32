/*
 * Routes native messages carried in Bundles to Firebase Analytics: handle switches on the "what"
 * key and either sets the user id or logs an event whose parameters are unpacked from numbered arg
 * entries. handle, logEvent and fetchAnalyticsId all use the FirebaseAnalytics instance that
 * initialize obtains when it registers this handler with the activity. fetchAnalyticsId passes the
 * app instance id to an AdRevenueTracker once it arrives.
 */
package app.dorberel;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import app.config.BundleHandler;
import app.analytics.AdRevenueTracker;

public abstract class FirebaseAnalyticsBridge implements BundleHandler {
    private HorqueActivity activity = null;
    private FirebaseAnalytics analytics = null;
    private Boolean initialized = false;
    private final boolean analyticsEnabled;
    private final String logTag;

    public FirebaseAnalyticsBridge() {
        this.analyticsEnabled = !NativeBindings.IsDevServer();
        this.logTag = "HH_FIREBASE_ANALYTICS";
    }

    private void logEvent(Bundle bundle) {
        // Before initialize, analytics is null and the event is dropped without a message.
        if (this.analytics != null) {
            String eventName = bundle.getString("arg0");
            Bundle params = new Bundle();
            Log.d(logTag, "--- LOGGING EVENT " + eventName + " ---");

            // Pairs are read until either key of a pair is missing, so with arg1 to arg5 set,
            // arg1/arg2 and arg3/arg4 are added and the unpaired arg5 is ignored.
            int i;

            // Parameters follow the event name as key/value pairs: arg1/arg2, arg3/arg4, ...
            for(i = 1; bundle.containsKey("arg" + i) && bundle.containsKey("arg" + (i + 1)); i += 2) {
                String key = bundle.getString("arg" + i);
                Object value = bundle.get("arg" + (i + 1));
                // Only Integer and Float values stay numeric; any other value goes through the
                // String cast.
                if (value instanceof Integer) {
                    params.putInt(key, (Integer)value);
                } else if (value instanceof Float) {
                    params.putFloat(key, (Float)value);
                } else {
                    params.putString(key, (String)value);
                }
            }

            this.analytics.logEvent(eventName, params);
            Log.d(logTag, "--- LOGGED " + eventName + " EVENT ---");
        }

    }

    @Override
    public boolean handle(Bundle bundle) {
        String what = bundle.getString("what");
        if (what == null) {
            return false;
        } else {
            switch(what) {
                case "FIREBASE_ANALYTICS_INITIALIZE":
                    // A failure here, including analytics still being null, is only logged, and
                    // the message still counts as handled.
                    try {
                        String userId = bundle.getString("arg0");
                        this.analytics.setUserId(userId);
                    } catch (Exception e) {
                        Log.e(logTag, "Firebase Analytics Initialize error");
                    }

                    return true;
                case "FIREBASE_ANALYTICS_LOG_EVENT":
                    this.logEvent(bundle);
                    return true;
                // Returning false reports that this handler did not take the message.
                default:
                    return false;
            }
        }
    }

    public void initialize(HorqueActivity activity) {
        this.activity = activity;
        this.activity.registerHandler(this);
        this.analytics = FirebaseAnalytics.getInstance(this.activity);
    }

    public void unregister() {
        this.activity.unregisterHandler(this);
    }

    public void fetchAnalyticsId(final AdRevenueTracker tracker) {
        // The id arrives asynchronously; a null or empty id leaves the tracker unchanged.
        this.analytics.getAppInstanceId().addOnSuccessListener((id) -> {
            if (id != null && !id.isEmpty()) {
                tracker.setIdentifier("firebase_id", "analytics_id", id);
            }

        });
    }
}
