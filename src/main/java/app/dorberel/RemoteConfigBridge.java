/*
 * Fetches Firebase Remote Config and answers typed lookups sent as bundle messages. register must
 * run first: it registers for messages and applies the fetch settings. Once the settings are
 * applied, it starts a fetch and activation. A successful fetch stores a snapshot of all values
 * and runs the callbacks queued through runOnInitialized. Until then, and for keys the snapshot
 * lacks, each lookup returns the caller's default. A lookup message carries the key in arg0 and
 * the default in arg1, and its answer goes back through NativeBindings.PostNativeResult.
 */
package app.dorberel;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.config.BundleHandler;

public class RemoteConfigBridge implements BundleHandler {
    private HorqueActivity activity = null;
    private FirebaseRemoteConfig remoteConfig = null;
    /**
     * Null until the first successful fetch; this null state is the "not ready" signal for every
     * getter and for runOnInitialized.
     */
    private Map<String, FirebaseRemoteConfigValue> cachedValues = null;
    /**
     * Holds callbacks that arrive before the first successful fetch; a failed fetch leaves them
     * queued.
     */
    private final List<Runnable> onInitialized = new ArrayList<>();

    private boolean getBoolean(Bundle msg) {
        // A missing arg0 becomes an empty key, and the default applies unless the snapshot holds
        // that key.
        String key = msg.getString("arg0", "");
        boolean defaultValue = msg.getBoolean("arg1", false);
        if (cachedValues != null) {
            FirebaseRemoteConfigValue value = cachedValues.get(key);
            if (value != null) {
                return value.asBoolean();
            }
        }
        return defaultValue;
    }

    private double getDouble(Bundle msg) {
        String key = msg.getString("arg0", "");
        // Bundle.getDouble returns the fallback when arg1 was stored with another type, such as
        // float, so the sender must store a double.
        double defaultValue = msg.getDouble("arg1", 0.0);
        if (cachedValues != null) {
            FirebaseRemoteConfigValue value = cachedValues.get(key);
            if (value != null) {
                return value.asDouble();
            }
        }
        return defaultValue;
    }

    private long getLong(Bundle msg) {
        String key = msg.getString("arg0", "");
        // As with the double getter, arg1 must be stored as a long, or 0 is used.
        long defaultValue = msg.getLong("arg1", 0L);
        if (cachedValues != null) {
            FirebaseRemoteConfigValue value = cachedValues.get(key);
            if (value != null) {
                return value.asLong();
            }
        }
        return defaultValue;
    }

    private String getString(Bundle msg) {
        String key = msg.getString("arg0", "");
        String defaultValue = msg.getString("arg1", "");
        if (cachedValues != null) {
            FirebaseRemoteConfigValue value = cachedValues.get(key);
            if (value != null) {
                return value.asString();
            }
        }
        return defaultValue;
    }

    private void onFetchComplete(Task<Boolean> task) {
        // A failed fetch keeps cachedValues null, so lookups keep returning defaults and nothing
        // in this class retries.
        if (!task.isSuccessful()) {
            Log.e("HH_REMOTE_CONFIG", "Failed to fetch remote config", task.getException());
            return;
        }

        Log.d("HH_REMOTE_CONFIG", "Fetched and activated remote config");
        // getAll takes a snapshot of the activated values, and lookups read only this map
        // afterwards.
        cachedValues = remoteConfig.getAll();
        for (Runnable runnable : onInitialized) {
            runnable.run();
        }
        // Cleared after running, so each queued callback runs once, in the order it was added.
        onInitialized.clear();
    }

    /** Runs at once when a fetch has already succeeded, else once one does. */
    public void runOnInitialized(Runnable runnable) {
        if (cachedValues != null) {
            runnable.run();
        } else {
            onInitialized.add(runnable);
        }
    }

    /** The fetched value split on commas, or the default when the key is absent. */
    public List<String> getStringList(String key, List<String> defaultValue) {
        if (cachedValues != null) {
            FirebaseRemoteConfigValue value = cachedValues.get(key);
            if (value != null) {
                // "a,b,c" gives [a, b, c]; parts are not trimmed, so "a, b" gives "a" and " b";
                // trailing empty parts are dropped, so "a,b," gives [a, b]. Arrays.asList returns
                // a fixed-size list.
                return Arrays.asList(value.asString().split(","));
            }
        }
        return defaultValue;
    }

    private void fetchAndActivate(Task<Void> task) {
        // The settings task passed in is ignored, so fetching starts even when applying the
        // settings failed; the listener is scoped to the activity.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, fetchTask -> onFetchComplete(fetchTask));
    }

    @Override
    public boolean handle(Bundle msg) {
        final String what = msg.getString("what");
        if (what == null) {
            return false;
        }

        // FLOAT maps to a double lookup and INT to a long lookup; any other message is left for
        // other handlers.
        switch (what) {
            case "REMOTE_CONFIG_GET_STRING":
                NativeBindings.PostNativeResult(getString(msg));
                break;
            case "REMOTE_CONFIG_GET_FLOAT":
                NativeBindings.PostNativeResult(getDouble(msg));
                break;
            case "REMOTE_CONFIG_GET_INT":
                NativeBindings.PostNativeResult(getLong(msg));
                break;
            case "REMOTE_CONFIG_GET_BOOL":
                NativeBindings.PostNativeResult(getBoolean(msg));
                break;
            default:
                return false;
        }

        return true;
    }

    public void register(HorqueActivity activity) {
        this.activity = activity;
        activity.registerHandler(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settings = new FirebaseRemoteConfigSettings.Builder();

        if (NativeBindings.IsDevServer()) {
            // On the dev server a zero minimum interval makes each fetch go to the server instead
            // of reusing recently fetched values.
            settings.setMinimumFetchIntervalInSeconds(0);
        }

        remoteConfig.setConfigSettingsAsync(settings.build()).addOnCompleteListener(this.activity, task -> fetchAndActivate(task));
    }

    public void unregister() {
        activity.unregisterHandler(this);
    }
}
