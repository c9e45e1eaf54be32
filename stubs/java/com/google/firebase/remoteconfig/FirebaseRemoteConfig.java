// Stand-in for Firebase Remote Config (not the real SDK): fetchAndActivate() reads the key=value
// (java.util.Properties) file named by the system property horque.remoteConfig (default
// stubs/data/remote-config.properties) and activates its values, answering true when they differ
// from the active ones; a missing or unreadable file fails the task and keeps the active values.
// The settings' minimum fetch interval is not applied (every fetch reads the file).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(
                System.getProperty("horque.remoteConfig", "stubs/data/remote-config.properties")))) {
            fetched.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();
        for (String key : active.stringPropertyNames()) {
            values.put(key, new FirebaseRemoteConfigValue(active.getProperty(key)));
        }
        return values;
    }
}
