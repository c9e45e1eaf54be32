/*
 * Robolectric tests for ad consent, the rewarded and interstitial ad flow, ad-revenue reporting,
 * remote ad-unit overrides and Tapjoy caching, all driven through HorqueActivity messages.
 * launch() registers a recording handler before the activity is set up, so the messages the app
 * posts to its own handlers during startup or later are kept in posted. last() then picks out
 * those messages, such as IRONSOURCE_UPDATE_CONSENT or APPSFLYER_LOG_EVENT. Engine-bound results
 * are read from ShadowNativeBindings.calls, usually counted from a mark taken just before the step
 * under test. Ad initialization waits for a GOOGLE_UMP_GET_CONSENT message, so most tests send
 * SUPERSONIC_INIT and then consent.
 */
package app.dorberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.analytics.AdRevenueTracker;
import app.config.GameConfig;

/** Consent, rewarded and interstitial ads, and Tapjoy, through the activity. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Every message posted to the handlers, seen first. */
    static final List<Bundle> posted = new ArrayList<Bundle>();
    /**
     * launch() replaces this field when a test needs a fresh start under other properties.
     */
    private HorqueActivity activity;

    /**
     * horque.adRevenue is set before the activity is launched; 0.0125 is the revenue figure the
     * tests expect in the video, AppsFlyer and Firebase results.
     */
    @Before
    public void start() {
        ShadowNativeBindings.reset();
        posted.clear();
        MobileAds.initialized = false;
        // the stand-ins keep these statically: back to their initial values
        AppLovinPrivacySettings.hasUserConsent = false;
        AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getSettings().userIdentifier = null;
        Tapjoy.userId = null;
        TJPrivacyPolicy.getInstance().subjectToGDPR = false;
        TJPrivacyPolicy.getInstance().userConsent = null;
        System.setProperty("horque.adRevenue", "0.0125");
        activity = launch();
    }

    /**
     * The handler is registered on controller.get() before setup(), so it is already in place for
     * messages posted during onCreate. It returns false, leaving every message to the app's own
     * handlers.
     */
    private static HorqueActivity launch() {
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class);
        controller.get().registerHandler(b -> {
            posted.add(b);
            return false;
        });
        return controller.setup().get();
    }

    /**
     * The SDK key is a static field that aMissingSdkKeyStopsInit blanks; it is restored here so
     * later tests can initialize.
     */
    @After
    public void clearSettings() {
        System.clearProperty("horque.adRevenue");
        System.clearProperty("horque.consent");
        System.clearProperty("horque.remoteConfig");
        GameConfig.HORQUE_APPLOVIN_MAX_SDK_KEY_PROD = "placeholder-applovin-sdk-key";
    }

    private static void send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the engine calls from mark onward, so the result is a fixed list that later calls
     * cannot change while it is compared.
     */
    private static List<String> since(int mark) {
        return new ArrayList<String>(ShadowNativeBindings.calls.subList(mark, ShadowNativeBindings.calls.size()));
    }

    /**
     * Keeps the newest match among all recorded messages, or returns null when there is none,
     * which showsBeforeLoadFail… uses to prove no revenue event was posted.
     */
    private static Bundle last(String what) {
        Bundle found = null;
        for (Bundle b : posted)
            if (what.equals(b.getString("what")))
                found = b;
        return found;
    }

    /**
     * The order matters: the init is parked first, and consent then releases it.
     */
    private static void consentAndInit() {
        send("SUPERSONIC_INIT", "u1");
        send("GOOGLE_UMP_GET_CONSENT");
    }

    /**
     * Nothing is cached before consent. Two consent requests still give exactly one VIDEO_CACHED
     * and one INTERSTITIAL_LOADED, so the parked init runs once. In this default case arg0 (GDPR)
     * and arg1 (consent) are both true.
     */
    @Test
    public void consentRunsTheParkedInitOnceAndPassesTheFlagsOn() {
        send("SUPERSONIC_INIT", "u1");
        assertFalse(ShadowNativeBindings.calls.contains("SendNativeMessage SUPERSONIC_VIDEO_CACHED"));

        send("GOOGLE_UMP_GET_CONSENT");
        send("GOOGLE_UMP_GET_CONSENT");
        assertEquals(1, Collections.frequency(ShadowNativeBindings.calls, "SendNativeMessage SUPERSONIC_VIDEO_CACHED"));
        assertEquals(1, Collections.frequency(ShadowNativeBindings.calls, "SendNativeMessage SUPERSONIC_INTERSTITIAL_LOADED"));
        assertEquals("u1", AppLovinSdk.getInstance(activity).getSettings().userIdentifier);
        assertTrue(MobileAds.initialized);
        Bundle flags = last("IRONSOURCE_UPDATE_CONSENT");
        assertTrue(flags.getBoolean("arg0") && flags.getBoolean("arg1"));
        assertTrue(AppLovinPrivacySettings.hasUserConsent);
        assertTrue(TJPrivacyPolicy.getInstance().subjectToGDPR);
        assertEquals("1", TJPrivacyPolicy.getInstance().userConsent);
    }

    /**
     * In these rows, consent follows the first character of PurposeConsents: "0111" gives no
     * consent and "1000" gives consent. With no gdprApplies key, GDPR and consent are false, yet
     * AppLovin and Tapjoy still report consent.
     */
    @Test
    public void consentFlagsFollowTheStoredTcfKeys() {
        // {gdprApplies (-1: none), PurposeConsents} -> GDPR, consent, AppLovin consent, Tapjoy consent
        Object[][] cases = {
                {-1, null, false, false, true, "1"},
                {1, "0111", true, false, false, "0"},
                {1, "1000", true, true, true, "1"}};
        for (Object[] c : cases) {
            // clear() drops the previous row's keys; the first row must have no gdprApplies key at
            // all.
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit().clear();
            if ((Integer) c[0] >= 0)
                prefs.putInt("IABTCF_gdprApplies", (Integer) c[0]);
            // In the first row the value is null; SharedPreferences treats a null putString as
            // removing the key.
            prefs.putString("IABTCF_PurposeConsents", (String) c[1]).commit();
            // CONSENT_UPDATED makes the app read the stored keys again and post fresh flags, so
            // each row sees only its own values.
            send("GOOGLE_UMP_CONSENT_UPDATED");
            Bundle flags = last("IRONSOURCE_UPDATE_CONSENT");
            // The row's own values label each assertion, so a failure shows which case broke.
            String which = Arrays.toString(c);
            assertEquals(which, c[2], flags.getBoolean("arg0"));
            assertEquals(which, c[3], flags.getBoolean("arg1"));
            assertEquals(which, c[4], AppLovinPrivacySettings.hasUserConsent);
            assertEquals(which, c[2], TJPrivacyPolicy.getInstance().subjectToGDPR);
            assertEquals(which, c[5], TJPrivacyPolicy.getInstance().userConsent);
        }
    }

    /**
     * With horque.consent set to "reject", MobileAds stays uninitialized and AppLovin, IronSource
     * and Tapjoy all get "no consent".
     */
    @Test
    public void rejectedConsentLeavesMobileAdsOffAndTheUserWithoutConsent() {
        System.setProperty("horque.consent", "reject");
        consentAndInit();
        assertFalse(MobileAds.initialized);
        assertFalse(last("IRONSOURCE_UPDATE_CONSENT").getBoolean("arg1"));
        assertFalse(AppLovinPrivacySettings.hasUserConsent);
        assertEquals("0", TJPrivacyPolicy.getInstance().userConsent);
    }

    /**
     * The identifiers set here come back as arg7 and arg8 of the Firebase ad_revenue event.
     */
    @Test
    public void rewardedVideoPlaysAndItsRevenueReachesAttributionAndAnalytics() {
        new AnalyticsHandler().setIdentifier("firebase_id", "analytics_id", "fid");
        consentAndInit();
        // The mark is taken after init, so only the calls caused by the two messages below are
        // compared.
        int mark = ShadowNativeBindings.calls.size();
        send("SUPERSONIC_IS_VIDEO_AVAILABLE");
        send("SUPERSONIC_SHOW_VIDEO", "p1");
        // Availability is answered as a result. The show then reports begin, finish (with network
        // and revenue), end, and a new VIDEO_CACHED as the next ad loads.
        assertEquals(Arrays.asList("PostNativeResult true", "SendNativeMessage SUPERSONIC_VIDEO_BEGIN",
                "SendNativeMessage SUPERSONIC_VIDEO_FINISHED AppLovin 0.0125", "SendNativeMessage SUPERSONIC_VIDEO_ENDED",
                "SendNativeMessage SUPERSONIC_VIDEO_CACHED"), since(mark));

        // Revenue goes to AppsFlyer as three strings: "AD_REVENUE", the network, and the amount.
        // Firebase gets an ad_revenue event with the network at arg2 and the amount as a float at
        // arg4.
        Bundle appsFlyer = last("APPSFLYER_LOG_EVENT");
        assertEquals(Arrays.asList("AD_REVENUE", "AppLovin", "0.0125"),
                Arrays.asList(appsFlyer.getString("arg0"), appsFlyer.getString("arg1"), appsFlyer.getString("arg2")));
        Bundle firebase = last("FIREBASE_ANALYTICS_LOG_EVENT");
        assertEquals("ad_revenue", firebase.getString("arg0"));
        assertEquals("AppLovin", firebase.getString("arg2"));
        assertEquals(0.0125f, firebase.getFloat("arg4"), 0f);
        assertEquals(Arrays.asList("analytics_id", "fid"), Arrays.asList(firebase.getString("arg7"), firebase.getString("arg8")));
    }

    /**
     * Before init, showing a video answers VIDEO_ERROR and showing an interstitial answers CLOSED
     * at once, with no revenue posted. After init, a shown interstitial closes, loads its next ad,
     * and reports 0.0125.
     */
    @Test
    public void showsBeforeLoadFailAndALoadedInterstitialShowsAndReloads() {
        send("SUPERSONIC_SHOW_VIDEO", "p1");
        send("SUPERSONIC_SHOW_INTERSTITIAL");
        // since(size - 2) keeps just the two calls the shows produced.
        assertEquals(Arrays.asList("SendNativeMessage SUPERSONIC_VIDEO_ERROR", "SendNativeMessage SUPERSONIC_INTERSTITIAL_CLOSED"),
                since(ShadowNativeBindings.calls.size() - 2));
        assertNull(last("APPSFLYER_LOG_EVENT"));

        consentAndInit();
        int mark = ShadowNativeBindings.calls.size();
        send("SUPERSONIC_SHOW_INTERSTITIAL");
        assertEquals(Arrays.asList("SendNativeMessage SUPERSONIC_INTERSTITIAL_CLOSED", "SendNativeMessage SUPERSONIC_INTERSTITIAL_LOADED"),
                since(mark));
        assertEquals("0.0125", last("APPSFLYER_LOG_EVENT").getString("arg2"));
    }

    /**
     * With a blank SDK key, init stops before any ad is cached and logs "Missing AppLovin SDK
     * key." under the Horque-DorbeRel tag.
     */
    @Test
    public void aMissingSdkKeyStopsInit() {
        GameConfig.HORQUE_APPLOVIN_MAX_SDK_KEY_PROD = "";
        consentAndInit();
        assertFalse(ShadowNativeBindings.calls.contains("SendNativeMessage SUPERSONIC_VIDEO_CACHED"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Horque-DorbeRel"))
            logged |= item.msg.startsWith("Missing AppLovin SDK key.");
        assertTrue(logged);
    }

    /**
     * The activity is launched again after the property is set, so that start reads the properties
     * file. The rewarded unit becomes "remote-rewarded", while the interstitial keeps its
     * placeholder unit; the rewarded load is logged first.
     */
    @Test
    public void aRemoteAdUnitReplacesItsSlotAndKeepsTheOther() {
        System.setProperty("horque.remoteConfig", "src/test/resources/remote-ad-units.properties");
        activity = launch();
        consentAndInit();
        List<String> loaded = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLovin"))
            if (item.msg.startsWith("loadAd "))
                loaded.add(item.msg);
        assertEquals(Arrays.asList("loadAd remote-rewarded", "loadAd placeholder-interstitial-unit"), loaded);
        send("SUPERSONIC_SHOW_VIDEO", "p1");
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage SUPERSONIC_VIDEO_BEGIN"));
    }

    /**
     * The two cache requests are queued together and run on one idle. The first answers true and
     * the second false, because the placement was already requested. SHOW answers no result; it
     * sends TAPJOY_VIDEO_END right away.
     */
    @Test
    public void tapjoyCachesAndShowsAVideoThenFinishes500msLater() {
        send("TAPJOY_INITIALIZE", "u1");
        NativeBindings.SendJavaMessage("TAPJOY_CACHE_VIDEO", new Object[] {"rewarded_video"});
        send("TAPJOY_CACHE_VIDEO", "rewarded_video");
        assertEquals("u1", Tapjoy.userId);
        // The mark goes back two calls to take in both cache results.
        int mark = ShadowNativeBindings.calls.size() - 2;
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "rewarded_video");
        send("SHOW_TAPJOY_VIDEO_AD", "rewarded_video");
        assertEquals(Arrays.asList("PostNativeResult true", "PostNativeResult false", "PostNativeResult true",
                "SendNativeMessage TAPJOY_VIDEO_END"), since(mark));
        // At 499 ms FINISHED has not been sent; one more millisecond brings it, as the first call
        // after the four marked ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(ShadowNativeBindings.calls.contains("SendNativeMessage SHOW_TAPJOY_VIDEO_AD_FINISHED"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("SendNativeMessage SHOW_TAPJOY_VIDEO_AD_FINISHED", since(mark + 4).get(0));
    }

    /**
     * Results in order: false before TAPJOY_INITIALIZE; false for the request queued in the same
     * idle as the initialize, so the connection is not yet in place; false for an unknown
     * placement; true for the first real request; false for a repeat.
     */
    @Test
    public void tapjoyCachesOnlyOnceConnectedForAKnownPlacementNotYetLoaded() {
        int mark = ShadowNativeBindings.calls.size();
        send("TAPJOY_CACHE_VIDEO", "rewarded_video");
        NativeBindings.SendJavaMessage("TAPJOY_INITIALIZE", new Object[] {"u1"});
        send("TAPJOY_CACHE_VIDEO", "rewarded_video");
        send("TAPJOY_CACHE_VIDEO", "no_such_placement");
        send("TAPJOY_CACHE_VIDEO", "rewarded_video");
        send("TAPJOY_CACHE_VIDEO", "rewarded_video");
        assertEquals(Arrays.asList("PostNativeResult false", "PostNativeResult false", "PostNativeResult false",
                "PostNativeResult true", "PostNativeResult false"), since(mark));
    }
}
