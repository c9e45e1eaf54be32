/*
 * Sends log lines and custom keys to Firebase Crashlytics, from host messages or direct calls.
 * Until a "CRASHLYTICS_INITIALIZE" message arrives, log and setKey queue entries in
 * pendingEntries. initialize then sets the ready flag and the user id, replays the queue in
 * arrival order and clears it. After that, calls go straight to Crashlytics. init must register
 * this handler with the activity before any messages reach it.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import app.config.BundleHandler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privera.android.horque.HorqueActivity;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsModule implements BundleHandler {
  /**
   * Selects between queueing and direct calls in log and setKey.
   */
  private Boolean crashlyticsReady = false;
  /**
   * Filled only while not ready; emptied by initialize.
   */
  private List<Entry> pendingEntries = new ArrayList<>();

  /**
   * isCustomKey picks setCustomKey on replay; otherwise the pair becomes a "key: value" log line.
   */
  class Entry {
    public Boolean isCustomKey;
    public String key;
    public String value;

    public Entry(String key, String value, boolean isCustomKey)
    {
      this.key = key;
      this.value = value;
      this.isCustomKey = isCustomKey;
    }
  }

  private void initialize(final String userId)
  {
    FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
    crashlyticsReady = true;
    FirebaseCrashlytics.getInstance().setUserId(userId);
    for (Entry pendingEntry : pendingEntries) {
      if (pendingEntry.isCustomKey) {
        firebaseCrashlytics.setCustomKey(pendingEntry.key, pendingEntry.value);
      } else {
        firebaseCrashlytics.log(pendingEntry.key + ": " + pendingEntry.value);
      }
    }
    // A second initialize finds the queue empty and only sets the user id again.
    pendingEntries.clear();
  }

  private HorqueActivity activity = null;

  @Override public boolean handle(Bundle message)
  {
    String what = message.getString("what");
    if (what == null) {
      return false;
    }
    switch (what) {
      case "CRASHLYTICS_INITIALIZE":
        try {
          initialize(message.getString("arg0"));
        } catch (Exception e) {
          Log.e("Horque", "Crashlytics Initialize error");
        }
        return true;
      case "CRASHLYTICS_SETKEY":
        setKey(message.getString("arg0"), message.getString("arg1"));
        return true;
      case "CRASHLYTICS_LOG":
        // Messages always use the category "Horque", so they show up as "Horque: text".
        log("Horque", message.getString("arg0"));
        return true;
    }
    return false;
  }

  public void log(String category, String message)
  {
    try {
      if (!crashlyticsReady) {
        pendingEntries.add(new Entry(category, message, false));
      } else {
        FirebaseCrashlytics.getInstance().log(category + ": " + message);
      }
    } catch (Exception e) {
      // Exceptions are caught and logged locally, with "NULL MESSAGE" when there is no message
      // text, so callers never see a failure.
      Log.e("Horque",
          "Crashlytics LOG error: "
              + (e.getMessage() != null ? e.getMessage() : "NULL MESSAGE"));
    }
  }

  public void init(final HorqueActivity horqueActivity)
  {
    activity = horqueActivity;
    activity.registerHandler(this);
  }

  public void setKey(String key, String value)
  {
    try {
      if (!crashlyticsReady) {
        pendingEntries.add(new Entry(key, value, true));
      } else {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
      }
    } catch (Exception e) {
      Log.e("Horque",
          "Crashlytics SET KEY error: "
              + (e.getMessage() != null ? e.getMessage() : "NULL MESSAGE"));
    }
  }
}
