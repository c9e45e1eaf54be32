/*
 * Connects native ad commands to the IronSource mediation SDK for rewarded videos and
 * interstitials, and turns SDK callbacks into named native messages. onCreate stores the activity
 * and registers this handler. A later SUPERSONIC_INIT command calls initSdk, which installs the
 * listeners, sets the user id, adds the impression listener that reports ad revenue, and starts
 * the SDK. When GOOGLE_UMP_CONSENT_UPDATED arrives, IAB TCF values are read from the default
 * shared preferences and the resulting consent is passed to IronSource and echoed to native code.
 * The host activity's onPause and onResume must be forwarded to the SDK through the matching
 * methods here.
 */
package app.platform;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import java.util.Arrays;

import androidx.preference.PreferenceManager;

import com.facebook.ads.AdSettings;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import app.config.GameConfig;
import app.config.BundleHandler;
import app.analytics.AdRevenueTracker;

public abstract class IronSourceAdsBridge implements
    BundleHandler,
    LevelPlayRewardedVideoListener,
    InterstitialListener
{
    /**
     * Log tag used by all three log helpers.
     */
    private final String tag = "Horque-IronSource";
    /**
     * Compared as an exact id against the dot-separated provider list in the additional consent
     * string.
     */
    private final String consentProviderId = "2878";

    /**
     * With this flag false, logDebug prints nothing, while errors and warnings are always logged.
     */
    private final boolean debugEnabled = false;
    private HorqueActivity activity = null;
    /**
     * Holds the id of the last successful init. Starts empty, so an init request with an empty id
     * matches it and is skipped.
     */
    private String userId = "";

    /**
     * Sends each impression reported by the SDK to AdRevenueTracker. It is registered in initSdk.
     */
    ImpressionDataListener impressionDataListener = impressionData -> AdRevenueTracker.reportImpression(impressionData);

    private boolean isGdprApplicable(SharedPreferences sharedPreferences) {
        final String IAB_TCF_GDPR_APPLIES = "IABTCF_gdprApplies";
        // A missing key defaults to 0, and only exactly 1 counts as GDPR applying.
        int gdprApplies = sharedPreferences.getInt(IAB_TCF_GDPR_APPLIES, 0);
        return gdprApplies == 1;
    }

    /**
     * An empty or missing string means no consent. Only versions "1" and "2" are accepted. For
     * example, "2~1.35~dv." gives version "2" and list "1.35". One of the list's dot-separated ids
     * must be consentProviderId.
     */
    private boolean hasAdsConsent(SharedPreferences sharedPreferences) {
        final String IAB_TCF_ADDITIONAL_CONSENT = "IABTCF_AddtlConsent";

        String addtlConsent = sharedPreferences.getString(IAB_TCF_ADDITIONAL_CONSENT, "");
        if (addtlConsent.equals("")) return false;
        String[] chunks = addtlConsent.split("~");
        // The first chunk is the consent string version, the second the list of consented partner IDs
        String version = chunks[0];
        // The length check guards input with no "~". For example, "2" splits into one chunk and
        // yields no consent.
        if (chunks.length >= 2 &&
            (version.equals("2") || version.equals("1")))
        {
            String vendorList = chunks[1];
            // The list is split on a literal dot (the escaped regex) and must contain an exact
            // match. For example, "1.12878" does not contain "2878".
            if (Arrays.asList(vendorList.split("\\.")).contains(consentProviderId)) {
                return true;
            }
        }
        return false;
    }

    private void logDebug(String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    private void logError(String message) {
        Log.e(tag, message);
    }

    private void logWarning(String message) {
        Log.w(tag, message);
    }

    /**
     * Outside GDPR, consent is always granted. Inside it, consent follows the additional consent
     * string. For example, gdprApplies 1 with "2~1.35~dv." gives consent false. Both flags are
     * then posted to native code as IRONSOURCE_UPDATE_CONSENT.
     */
    private void applyConsent(SharedPreferences sharedPreferences) {
        boolean isSubjectToGDPR = isGdprApplicable(sharedPreferences);
        boolean ironSourceConsent = hasAdsConsent(sharedPreferences);

        logDebug("isSubjectToGDPR = " + isSubjectToGDPR + " | iIronSourceConsent = " + ironSourceConsent);

        if(!isSubjectToGDPR) {
            IronSource.setConsent(true);
        }
        else {
            IronSource.setConsent(ironSourceConsent);
        }
        HorqueActivity.postMessage("IRONSOURCE_UPDATE_CONSENT", 0, isSubjectToGDPR, ironSourceConsent);
    }

    @Override
    public boolean handle(Bundle bundle) {

        String what = bundle.getString("what");
        if (what == null) return false;

        switch (what) {
            case "GOOGLE_UMP_CONSENT_UPDATED":
                logDebug("GOOGLE_UMP_CONSENT_UPDATED");
                // Reads the preferences through the stored activity, so onCreate must already have
                // run.
                applyConsent(PreferenceManager.getDefaultSharedPreferences(activity));
                return true;
            case "SUPERSONIC_INIT": {
                logDebug("Init");
                String user_id = bundle.getString("arg0");
                initSdk(user_id);
                return true;
            }
            case "SUPERSONIC_SHOW_VIDEO": {
                String placement = bundle.getString("arg0");
                logDebug("Show Video: " + placement);
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo(placement);
                } else {
                    logError("Tried to show Video when not available!");
                    // Sends the same error message that onAdShowFailed sends, so native code
                    // handles both cases one way.
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
                }
                return true;
            }
            case "SUPERSONIC_SHOW_INTERSTITIAL": {
                String placement = bundle.getString("arg0");
                logDebug("Show Interstitial: " + placement);
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(placement);
                } else {
                    logError("Tried to show Interstitial when not available!");
                    // Sends the same message as onInterstitialAdClosed, so native code gets one
                    // closed message whether or not an ad appeared.
                    NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
                }
                return true;
            }
            case "SUPERSONIC_LOAD_INTERSTITIAL":
                logDebug("Load Interstitial");
                IronSource.loadInterstitial();
                return true;
            case "SUPERSONIC_IS_CACHING_VIDEO":
                logDebug("Is Caching Video : always false");
                // No caching state is tracked, so this query always answers false.
                NativeBindings.PostNativeResult(Boolean.FALSE);
                return true;
            case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE": {
                logDebug("Is Interstitial Available");
                boolean available = IronSource.isInterstitialReady();
                logDebug("Available: " + available);
                NativeBindings.PostNativeResult(available);
                return true;
            }
            case "SUPERSONIC_IS_VIDEO_AVAILABLE": {
                logDebug("Is Video Available");
                boolean available = IronSource.isRewardedVideoAvailable();
                logDebug("Available: " + available);
                NativeBindings.PostNativeResult(available);
                return true;
            }
            case "SUPERSONIC_CACHE_VIDEO": {
                String placement = bundle.getString("arg0");
                logDebug("Cache Video: " + placement);
                // Nothing is loaded here; the command only reports the current state. A capped
                // placement fails even when a video is available, because the cap is checked
                // first.
                if (IronSource.isRewardedVideoPlacementCapped(placement)) {
                    logWarning("Cache FAILED - CAPPED");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                } else if (IronSource.isRewardedVideoAvailable()) {
                    logDebug("Video Cached");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
                } else {
                    logWarning("Cache FAILED - No Video");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }
                return true;
            }

        }

        // Unknown commands fall out of the switch and report false.
        return false;
    }

    public void initSdk(final String user_id) {
        logDebug("AndroidSupersonic.Init()");


        // A repeated init with the same id does nothing, so the listeners and the SDK are set up
        // once per user id.
        if (this.userId.equals(user_id)) {
            // already init
            logDebug("Already initialized");
            return;
        }

        // Sets the Audience Network data processing options to "LDU" with country and state 0 on
        // each new init, before IronSource starts.
        AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

        // The dev server uses the debug key.
        String appKey = GameConfig.SUPERSONIC_APP_KEY_RELEASE;

        if (NativeBindings.IsDevServer()) {
            appKey = GameConfig.SUPERSONIC_APP_KEY_DEBUG;
        }

        // This check comes before userId is assigned, so a failed init leaves userId unchanged and
        // a later init with the same id is attempted again.
        if (activity == null) {
            logDebug("AndroidSupersonic.Init() - FAILED mActivity == null");
            return;
        }

        // The listeners, user id and impression listener are all set before IronSource.init.
        IronSource.setLevelPlayRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);

        userId = user_id;
        IronSource.setUserId(user_id);

        IronSource.addImpressionDataListener(impressionDataListener);

        // Only the interstitial and rewarded video ad units are started.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);


        // Runs IronSource's integration check after every new init.
        IntegrationHelper.validateIntegration(activity);
    }

    /**
     * Must run before any command is handled, since handle, initSdk and the lifecycle methods all
     * use the stored activity.
     */
    public void onCreate(final HorqueActivity activity, Bundle savedInstanceState) {
        logDebug("AndroidSupersonic.OnCreate()");

        this.activity = activity;

        // From here on, the activity passes bundles to handle.
        this.activity.registerHandler(this);
    }

    public void detach() {
        // Only removes the handler registration; the activity and userId stay set.
        this.activity.unregisterHandler(this);
    }

    public void onPause() {
        // Forwards the lifecycle event to the SDK using the activity stored by onCreate.
        IronSource.onPause(activity);
    }

    public void onResume() {
        IronSource.onResume(activity);
    }

    //region Rewarded video ---------------------------------------------

    // Invoked when a rewarded video becomes available.
    @Override
    public void onAdAvailable(AdInfo info) {
        logDebug("onRewardedVideoAdAvailable: Video Cached");
        // Sends the same message as a successful SUPERSONIC_CACHE_VIDEO command.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
    }

    // Indicates that the ad has failed to be shown.
    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo info) {
        logError("onRewardedVideoShowFailed: " + error);
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
    }

    @Override
    public void onAdUnavailable() {
        // Nothing is sent to native code; availability can be checked later with
        // SUPERSONIC_IS_VIDEO_AVAILABLE.
        logDebug("onAdUnavailable ");
    }

    // Invoked when a rewarded video view is clicked.
    @Override
    public void onAdClicked(Placement placement, AdInfo info) {
        logDebug("onRewardedVideoAdClicked: " + placement + info);
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLICKTHROUGH");
    }

    // Invoked when the rewarded video has opened and is about to be displayed.
    @Override
    public void onAdOpened(AdInfo info) {
        logDebug("onRewardedVideoAdOpened");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
    }

    // Invoked when the rewarded video has closed.
    @Override
    public void onAdClosed(AdInfo info) {
        logDebug("onRewardedVideoAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ENDED");
    }

    // Called by the SDK when the user has completed watching a video.
    @Override
    public void onAdRewarded(Placement placement, AdInfo info) {
        logDebug("onRewardedVideoAdRewarded: " + placement + info);
        String adNetwork = info.getAdNetwork();
        // Revenue is a number turned into text with String.valueOf, then sent with the ad network
        // name as the message arguments.
        String revenue = String.valueOf(info.getRevenue());
        logDebug("onARewardedVideodRewarded: adNetwork = " + adNetwork + ", revenue = " + revenue);
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_FINISHED", adNetwork, revenue);
    }

    //endregion


    //region Interstitial  ---------------------------------------------

    /**
     * Invoked when the interstitial ad fails to load.
     *
     * @param ironSourceError - An object which represents the reason of 'loadInterstitial' failure.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        logError("onInterstitialLoadFailed: " + ironSourceError);
        // A failed load is reported separately from a failed show, which native code sees as a
        // close.
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
    }

    /**
     * Invoked right before the Interstitial screen is about to open.
     */
    @Override
    public void onInterstitialAdOpened() {
        logDebug("onInterstitialAdOpened");
    }

    /**
     * called before interstitial ad is closed
     */
    @Override
    public void onInterstitialAdClosed() {
        logDebug("onInterstitialAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    /**
     * Invoked when the interstitial ad was shown.
     */
    @Override
    public void onInterstitialAdShowSucceeded() {
        logDebug("onInterstitialAdShowSucceeded");
    }

    /**
     * Invoked when the ad fails to display.
     *
     * @param error - An object which represents the reason of 'showInterstitial' failure.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        // Reported as closed, as a show without a ready interstitial is.
        logError("onInterstitialAdShowFailed: " + error);
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    /**
     * Invoked when the interstitial is a ready to be shown.
     */
    @Override
    public void onInterstitialAdReady() {
        logDebug("onInterstitialReady");
        // Sent on each ready callback, answering a SUPERSONIC_LOAD_INTERSTITIAL request.
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
    }

    /**
     * Invoked when the interstitial ad was clicked.
     */
    @Override
    public void onInterstitialAdClicked() {
        logDebug("onInterstitialAdClicked");
    }

    //endregion

}
