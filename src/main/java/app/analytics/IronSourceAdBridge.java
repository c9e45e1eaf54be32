/*
 * Connects native string commands to the ironSource mediation SDK for interstitial and
 * rewarded-video ads, and turns the SDK's listener callbacks back into native messages. attach
 * stores the HorqueActivity and registers this handler; a SUPERSONIC_INIT command then runs init,
 * which installs this object as both ad listeners and starts the SDK for a user id. Availability
 * queries answer through NativeBindings.PostNativeResult, while show, cache and callback outcomes
 * go out through NativeBindings.SendNativeMessage. On GOOGLE_UMP_CONSENT_UPDATED it reads IAB TCF
 * values from the default SharedPreferences, sets the SDK's consent and posts both flags back as
 * IRONSOURCE_UPDATE_CONSENT.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import java.util.Arrays;

import androidx.preference.PreferenceManager;

import app.config.BundleHandler;
import app.config.GameConfig;

import com.facebook.ads.AdSettings;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSourceAdBridge implements BundleHandler,
        LevelPlayRewardedVideoListener,
        InterstitialListener {

    private final String tag = "Horque-IronSource";
    /**
     * Provider id looked for among the dot-separated ids of the additional-consent string.
     */
    private final String consentProviderId = "2878";
    private final boolean debugMode = false;

    private HorqueActivity activity = null;
    /**
     * User id of the last init that reached the SDK calls; a repeat init with the same id returns
     * early, while a new id runs the full init again.
     */
    private String initializedUserId = "";

    /**
     * Parses the stored additional-consent string, shaped "version~ids". For "2~2878.100" the
     * version is 2 and one of the dot-separated ids is consentProviderId, so this returns true. It returns
     * false for an empty string, a single part such as "2", or any version other than 1 or 2.
     */
    private boolean hasAdditionalConsent(SharedPreferences prefs) {
        String googleAc = prefs.getString("IABTCF_AddtlConsent", "");
        if (!googleAc.equals("")) {
            String[] googleAcSplit = googleAc.split("~");
            final String acVersion = googleAcSplit[0];
            if (googleAcSplit.length >= 2 && (acVersion.equals("2") || acVersion.equals("1"))) {
                // split takes a regex, so the dot is escaped; matching is on whole ids, so
                // "1~28780" does not count. Parts after the second are ignored, so "1~5.2878~x"
                // yields true.
                return Arrays.asList(googleAcSplit[1].split("\\.")).contains(consentProviderId);
            }
        }
        return false;
    }

    private boolean isSubjectToGdpr(SharedPreferences prefs) {
        // Only a stored 1 counts as subject to GDPR; a missing key reads as 0, which leads
        // applyConsent to grant consent.
        final int gdprStatus = prefs.getInt("IABTCF_gdprApplies", 0);
        if (gdprStatus == 1) {
            return true;
        }
        return false;
    }

    private void applyConsent(SharedPreferences prefs) {
        final boolean subjectToGdpr = isSubjectToGdpr(prefs);
        final boolean ironSourceConsent = hasAdditionalConsent(prefs);

        logInfo("isSubjectToGDPR = " + subjectToGdpr + " | iIronSourceConsent = " + ironSourceConsent);

        // Outside GDPR consent is always granted, even with no additional consent: gdprApplies 0
        // and an empty string give setConsent(true).
        if (!subjectToGdpr) {
            IronSource.setConsent(true);
        } else {
            IronSource.setConsent(ironSourceConsent);
        }

        // Posts the two raw flags, not the value given to setConsent, so in the example above the
        // message carries false for consent.
        HorqueActivity.postMessage("IRONSOURCE_UPDATE_CONSENT", 0L, subjectToGdpr, ironSourceConsent);
    }

    @Override
    public boolean handle(Bundle args) {
        final String what = args.getString("what");
        // A missing command returns false before the switch, which would throw
        // NullPointerException on a null String.
        if (what == null) {
            return false;
        }

        // Never set to true: unknown commands return false from default, and every listed case
        // breaks to the final return true.
        boolean returnVal = false;
        switch (what) {
            case "GOOGLE_UMP_CONSENT_UPDATED":
                logInfo("GOOGLE_UMP_CONSENT_UPDATED");
                // Uses the activity as Context, so attach must already have run; the IAB TCF
                // standard places its keys in the default SharedPreferences.
                final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                applyConsent(defaultPrefs);
                break;

            case "SUPERSONIC_SHOW_INTERSTITIAL": {
                final String placement = args.getString("arg0");
                logInfo("Show Interstitial: " + placement);
                // When no interstitial is ready, the closed message is sent anyway, so the caller
                // sees the same end signal as after a shown ad.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(placement);
                } else {
                    logError("Tried to show Interstitial when not available!");
                    NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
                }
                break;
            }

            case "SUPERSONIC_INIT": {
                logInfo("Init");
                String userId = args.getString("arg0");
                init(userId);
                break;
            }

            case "SUPERSONIC_SHOW_VIDEO": {
                final String placement = args.getString("arg0");
                logInfo("Show Video: " + placement);
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo(placement);
                } else {
                    logError("Tried to show Video when not available!");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
                }
                break;
            }
            case "SUPERSONIC_LOAD_INTERSTITIAL":
                logInfo("Load Interstitial");
                IronSource.loadInterstitial();
                break;

            case "SUPERSONIC_IS_CACHING_VIDEO":
                // There is no Caching Now, Always Report False
                logInfo("Is Caching Video : always false");
                NativeBindings.PostNativeResult(Boolean.FALSE);
                break;

            case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE": {
                logInfo("Is Interstitial Available");
                boolean result = IronSource.isInterstitialReady();
                logInfo("Available: " + result);
                NativeBindings.PostNativeResult(result);
                break;
            }

            case "SUPERSONIC_IS_VIDEO_AVAILABLE": {
                logInfo("Is Video Available");
                boolean result = IronSource.isRewardedVideoAvailable();
                logInfo("Available: " + result);
                NativeBindings.PostNativeResult(result);
                break;
            }

            case "SUPERSONIC_CACHE_VIDEO": {
                final String placement = args.getString("arg0");
                logInfo("Cache Video: " + placement);
                // The cap check comes first, so a capped placement reports failure even while a
                // video is available.
                if (IronSource.isRewardedVideoPlacementCapped(placement)) {
                    logWarning("Cache FAILED - CAPPED");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                } else if (IronSource.isRewardedVideoAvailable()) {
                    logInfo("Video Cached");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
                } else {
                    // No ad available
                    logWarning("Cache FAILED - No Video");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }
                break;
            }
            default:
                return returnVal;
        }
        return true;
    }

    public void init(String userId) {
        logInfo("AndroidSupersonic.Init()");

        if (initializedUserId.equals(userId)) {
            logInfo("Already initialized");
            return;
        }

        // Runs on every init that passes the same-id check, even when the activity check below
        // then returns.
        AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

        String appKey = GameConfig.ironSourceAppKey;
        if (NativeBindings.IsDevServer()) {
            appKey = GameConfig.ironSourceDevAppKey;
        }
        // Returns before initializedUserId is recorded, so a later call made after attach can
        // still initialize.
        if (activity == null) {
            logInfo("AndroidSupersonic.Init() - FAILED mActivity == null");
            return;
        }

        // Listeners are set before IronSource.init so callbacks raised once loading begins reach
        // this object.
        IronSource.setLevelPlayRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);

        // Recorded before the SDK calls, so if one of them throws, a later init with the same id
        // still returns early.
        initializedUserId = userId;
        IronSource.setUserId(userId);
        IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        // validateIntegration runs on every full init.
        IntegrationHelper.validateIntegration(activity);
    }

    public void attach(HorqueActivity _activity, Bundle savedInstanceState) {
        logInfo("AndroidSupersonic.OnCreate()");
        activity = _activity;
        _activity.registerHandler(this);
    }

    @Override
    public void onAdAvailable(AdInfo adInfo) {
        logInfo("onRewardedVideoAdAvailable: Video Cached");
        // Sends the same message as a successful SUPERSONIC_CACHE_VIDEO, so availability reaches
        // the native side whether polled or pushed.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
    }

    @Override
    public void onAdUnavailable() {
        // Sends no native message; a later SUPERSONIC_IS_VIDEO_AVAILABLE or SUPERSONIC_CACHE_VIDEO
        // reports the missing video.
        logInfo("onAdUnavailable ");
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        logInfo("onRewardedVideoAdClicked: " + placement + adInfo);
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLICKTHROUGH");
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        logInfo("onRewardedVideoAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ENDED");
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        logInfo("onRewardedVideoAdOpened");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        logInfo("onRewardedVideoAdRewarded: " + placement + adInfo);

        final String adNetwork = adInfo.getAdNetwork();
        final String revenue = String.valueOf(adInfo.getRevenue());
        logInfo("onARewardedVideodRewarded: adNetwork = " + adNetwork + ", revenue = " + revenue);
        // The reward message carries the ad network name and the revenue converted to text by
        // String.valueOf.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_FINISHED", adNetwork, revenue);
    }

    @Override
    public void onAdShowFailed(IronSourceError err, AdInfo adInfo) {
        logError("onRewardedVideoShowFailed: " + err);
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
    }

    @Override
    public void onInterstitialAdReady() {
        logInfo("onInterstitialReady");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        logError("onInterstitialLoadFailed: " + ironSourceError);
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
    }

    @Override
    public void onInterstitialAdOpened() {
        // Logs only; the interstitial open, show-success and click callbacks send no native
        // message.
        logInfo("onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdClosed() {
        logInfo("onInterstitialAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        logInfo("onInterstitialAdShowSucceeded");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        // Reported as closed, as a show without a ready interstitial is.
        logError("onInterstitialAdShowFailed: " + ironSourceError);
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    @Override
    public void onInterstitialAdClicked() {
        logInfo("onInterstitialAdClicked");
    }

    // Info logging is disabled.
    private void logInfo(String msg) {
    }

    /**
     * Errors and warnings reach logcat under the tag; info messages are dropped.
     */
    private void logError(String msg) {
        Log.e(tag, msg);
    }

    private void logWarning(String msg) {
        Log.w(tag, msg);
    }

    /**
     * Assumes attach ran; unregisters this same instance from the activity.
     */
    public void detach() {
        activity.unregisterHandler(this);
    }

    /**
     * onPause and onResume pass the attached activity to IronSource, so they must follow attach.
     */
    public void onPause() {
        IronSource.onPause(activity);
    }

    public void onResume() {
        IronSource.onResume(activity);
    }
}
