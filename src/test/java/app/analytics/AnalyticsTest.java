/*
 * Robolectric tests drive HorqueActivity with engine messages sent through
 * NativeBindings.SendJavaMessage, then check the static records kept by FirebaseAnalytics,
 * AppsFlyerLib and FirebaseCrashlytics, and the engine calls gathered in
 * ShadowNativeBindings.calls. Each step sends a message and then idles the main looper, so
 * whatever the handlers posted has run before anything is asserted. Static records are emptied
 * before every test and the horque.* system properties are cleared after it, because both live for
 * the whole JVM and would otherwise carry over between tests.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.dorberel.RemoteConfigBridge;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * These records are static, so without this reset a count such as events.size() == 2 would
     * also include events logged by earlier tests.
     */
    @Before
    public void clear() {
        ShadowNativeBindings.reset();
        FirebaseAnalytics.userId = null;
        FirebaseAnalytics.events.clear();
        AppsFlyerLib.events.clear();
        FirebaseCrashlytics.userId = null;
        FirebaseCrashlytics.customKeys.clear();
        FirebaseCrashlytics.logLines.clear();
    }

    /**
     * System properties are JVM-wide: a leftover devServer flag would prefix every later AppsFlyer
     * event, and a leftover remoteConfig path would change what later starts load.
     */
    @After
    public void clearSettings() {
        System.clearProperty("horque.devServer");
        System.clearProperty("horque.remoteConfig");
    }

    /**
     * setup() takes the activity through create, start and resume; the idle that follows runs the
     * work it posted during startup, which the remote-config tests depend on before their first
     * query.
     */
    private static HorqueActivity start() {
        HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns only after the main looper is idle, so every handler the message triggered has
     * already run.
     */
    private static void send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the newest engine call; if nothing was recorded this throws, because get(-1) is out of
     * range.
     */
    private static String last() {
        return ShadowNativeBindings.calls.get(ShadowNativeBindings.calls.size() - 1);
    }

    /**
     * Arguments after the event name are read as key/value pairs. In the second event the trailing
     * "hero" has no value and is dropped, so that bundle holds only "level".
     */
    @Test
    public void firebaseAnalyticsLogsEventsWithPairedParamsForTheUser() {
        start();
        send("FIREBASE_ANALYTICS_INITIALIZE", "u1");
        send("FIREBASE_ANALYTICS_LOG_EVENT", "level_up", "level", 3, "hero", "warrior");
        send("FIREBASE_ANALYTICS_LOG_EVENT", "level_up", "level", 3, "hero");
        assertEquals("u1", FirebaseAnalytics.userId);
        assertEquals(2, FirebaseAnalytics.events.size());
        Bundle full = FirebaseAnalytics.events.get(0).second;
        assertEquals(3, full.getInt("level"));
        assertEquals("warrior", full.getString("hero"));
        Bundle unpaired = FirebaseAnalytics.events.get(1).second;
        assertEquals(Collections.singleton("level"), unpaired.keySet());
    }

    /**
     * Of the two missions only D001_M010 is logged, so two events arrive. The purchase string
     * "4.99" becomes the float 4.99f under af_revenue, with USD as the currency and the item id as
     * af_content_id.
     */
    @Test
    public void appsFlyerSendsAllowedMissionsAndPurchases() {
        start();
        send("APPSFLYER_START");
        send("APPSFLYER_LOG_EVENT", "MISSION_COMPLETE", "D001_M010");
        send("APPSFLYER_LOG_EVENT", "MISSION_COMPLETE", "D001_M011");
        send("APPSFLYER_LOG_EVENT", "IN_APP_PURCHASE", "4.99", "pack1");
        assertEquals(2, AppsFlyerLib.events.size());
        // The event name is "mission_completion_" followed by the mission id in lower case, and
        // the original id is kept as the mission_id value.
        assertEquals("mission_completion_d001_m010", AppsFlyerLib.events.get(0).first);
        assertEquals(Collections.singletonMap("mission_id", (Object) "D001_M010"), AppsFlyerLib.events.get(0).second);
        Map<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("af_currency", "USD");
        purchase.put("af_revenue", 4.99f);
        purchase.put("af_content_id", "pack1");
        assertEquals("af_purchase", AppsFlyerLib.events.get(1).first);
        assertEquals(purchase, AppsFlyerLib.events.get(1).second);
    }

    /**
     * No APPSFLYER_START is sent here, yet the event still reaches AppsFlyerLib, now carrying the
     * "dev_" prefix.
     */
    @Test
    public void appsFlyerPrefixesEventsOnTheDevServer() {
        System.setProperty("horque.devServer", "true");
        start();
        send("APPSFLYER_LOG_EVENT", "MISSION_COMPLETE", "D001_M010");
        assertEquals("dev_mission_completion_d001_m010", AppsFlyerLib.events.get(0).first);
    }

    /**
     * Until CRASHLYTICS_INITIALIZE, keys and log lines are held back. The first initialize replays
     * them in their original order, and a second one only changes the user id: "hello" shows up
     * exactly once. Each line gets the "Horque: " prefix.
     */
    @Test
    public void crashlyticsReplaysWhatCameBeforeInitializeOnceAndInOrder() {
        HorqueActivity activity = start();
        send("CRASHLYTICS_SETKEY", "k", "v");
        send("CRASHLYTICS_LOG", "hello");
        // the permission hooks of HorqueSKUActivity reach the crash log too
        activity.onRequestPermissionsResult(200, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Neither the messages nor the permission denial have reached Crashlytics yet.
        assertTrue(FirebaseCrashlytics.logLines.isEmpty());
        assertTrue(FirebaseCrashlytics.customKeys.isEmpty());

        send("CRASHLYTICS_INITIALIZE", "u1");
        send("CRASHLYTICS_INITIALIZE", "u2");
        send("CRASHLYTICS_LOG", "after");
        assertEquals("u2", FirebaseCrashlytics.userId);
        assertEquals(Arrays.asList("Horque: hello", "Horque: User Denied permission: android.permission.CAMERA",
                "Horque: after"), FirebaseCrashlytics.logLines);
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("k", "v");
        // A denied permission is recorded as the key "<permission>_permission" with the value
        // "denied", alongside its log line.
        keys.put("android.permission.CAMERA_permission", "denied");
        assertEquals(keys, FirebaseCrashlytics.customKeys);
    }

    /**
     * The temporary properties file becomes the remote-config source. A known key answers with its
     * stored value, and an unknown key answers with the default passed as the second argument.
     */
    @Test
    public void remoteConfigServesTheFileAndKeepsItsValuesWhenAFetchFails() throws Exception {
        Path file = Files.createTempFile("remote-config", ".properties");
        Files.write(file, "speed=2.5\n".getBytes("UTF-8"));
        System.setProperty("horque.remoteConfig", file.toString());
        HorqueActivity activity = start();
        send("REMOTE_CONFIG_GET_FLOAT", "speed", 1.0);
        assertEquals("PostNativeResult 2.5", last());
        send("REMOTE_CONFIG_GET_FLOAT", "unknown", 1.0);
        assertEquals("PostNativeResult 1.0", last());

        // a second fetch that fails leaves the bridge's values as they were
        RemoteConfigBridge bridge = new RemoteConfigBridge();
        // The first register fetches the file successfully. Once the file is deleted, the second
        // fetch fails, and the earlier 2.5 must still be served.
        bridge.register(activity);
        idle();
        Files.delete(file);
        bridge.register(activity);
        idle();
        // This builds the bundle layout the handlers receive: "what" holds the message name and
        // arg0, arg1, … hold the arguments in order. handle returns true when the bridge took the
        // message.
        Bundle msg = new Bundle();
        msg.putString("what", "REMOTE_CONFIG_GET_FLOAT");
        msg.putString("arg0", "speed");
        msg.putDouble("arg1", 1.0);
        assertTrue(bridge.handle(msg));
        assertEquals("PostNativeResult 2.5", last());
    }

    @Test
    public void remoteConfigWithoutAFileAnswersTheDefaults() {
        start();  // the shipped file: speed=2.5, feature_enabled=true, now active in the SDK
        System.setProperty("horque.remoteConfig", "no/such/file.properties");
        start();  // a new start whose fetch fails: nothing fetched yet, so the defaults
        // Both answers are the defaults passed in the message, not the values that the first start
        // made active.
        send("REMOTE_CONFIG_GET_FLOAT", "speed", 1.0);
        assertEquals("PostNativeResult 1.0", last());
        send("REMOTE_CONFIG_GET_BOOL", "feature_enabled", false);
        assertEquals("PostNativeResult false", last());
    }
}
