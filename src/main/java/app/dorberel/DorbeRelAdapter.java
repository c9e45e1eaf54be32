/*
 * Bridges a native game's string-keyed messages to AppLovin MAX rewarded and interstitial ads, and
 * turns MAX callbacks back into native messages. The activity passes each Bundle to handle, which
 * dispatches on its "what" key. init waits until a consent-updated message has pushed IAB TCF
 * consent into the AppLovin privacy settings. It then resolves the SDK key and ad unit IDs from
 * manifest meta-data, then GameConfig static fields, and starts the SDK, whose listener creates
 * and loads the ads. A remote-config callback registered through reflection can later swap the ad
 * unit IDs and rebuild the ads; shared fields hold the current IDs, ad objects and the initialized
 * and consent flags.
 */
package app.dorberel;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import app.analytics.AdRevenueTracker;
import app.config.BundleHandler;
import app.config.GameConfig;

/**
 * One instance is the listener for both ad kinds, so every callback tells rewarded from
 * interstitial only by comparing the ad unit ID with mRewardedAdUnitId.
 */
public abstract class DorbeRelAdapter implements BundleHandler, MaxRewardedAdListener, MaxAdListener, MaxAdRevenueListener
{
    /**
     * Set in onCreate; manifest lookups, remote-config lookup, ad creation and showing with no
     * placement all dereference it.
     */
    private HorqueActivity mActivity = null;
    private String mUserIdentifier = "";

    /**
     * Both IDs are normalized to "" (never null) by updateAdUnitIds; an empty ID means createAds
     * builds no ad of that kind.
     */
    private String mRewardedAdUnitId = "";
    private String mInterstitialAdUnitId = "";
    /**
     * Becomes true only in the SDK initialization listener; load requests and remote-config
     * rebuilds are ignored until then.
     */
    private boolean mIsInitialized = false;
    /**
     * Set as soon as a remote-config object is found, even if registering the callback then fails,
     * so registration is attempted at most once per found object.
     */
    private boolean mConfigOverrideRegistered = false;

    /**
     * Null means createAds must build the ad again; both are cleared whenever the ad unit IDs
     * change.
     */
    private MaxRewardedAd mRewardedVideoAd = null;
    private MaxInterstitialAd mInterstitialAd = null;

    /**
     * Consent gate for init: until the consent message arrives, init only records its argument in
     * mPendingUserIdentifier, keeping just the latest call.
     */
    private boolean mUmpConsentApplied = false;
    private String mPendingUserIdentifier = null;

    private void logD(String msg) { }
    private void logW(String msg) { Log.w("Horque-DorbeRel", msg); }
    private void logE(String msg) { Log.e("Horque-DorbeRel", msg); }

    /**
     * Null-safe equality where two nulls are equal.
     */
    private boolean equalsNullable(String left, String right)
    {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * If the activity yields no remote config, the flag stays false so the next init call looks
     * again.
     */
    private void registerConfigOverride()
    {
        if (mConfigOverrideRegistered)
            return;

        Object remoteConfig = getRemoteConfig();
        if (remoteConfig == null)
            return;

        mConfigOverrideRegistered = true;

        if (!registerRemoteConfigOverride(remoteConfig))
            logW("Remote config override registration unavailable in this build; continuing with manifest and HorqueSwitches values.");
    }

    /**
     * Finds a public one-argument runOnInitialized method and passes it a dynamic proxy of that
     * parameter's interface type; returns false if the method is absent or any reflective step
     * throws.
     */
    private boolean registerRemoteConfigOverride(Object remoteConfig)
    {
        try
        {
            Method runOnInitialized = findMethod(remoteConfig.getClass(), "runOnInitialized", 1);
            if (runOnInitialized == null)
                return false;

            Class<?> callbackType = runOnInitialized.getParameterTypes()[0];
            Object callback = Proxy.newProxyInstance(
                callbackType.getClassLoader(),
                new Class<?>[] { callbackType },
                (proxy, method, args) -> {
                    // Any call on the proxy is treated as the initialized signal: its first
                    // argument is used as the snapshot, or the remote-config object itself when
                    // the call has no arguments.
                    Object snapshot = args != null && args.length > 0 ? args[0] : remoteConfig;
                    applyRemoteConfigSnapshot(snapshot);
                    return null;
                });

            runOnInitialized.invoke(remoteConfig, callback);
            return true;
        }
        catch (Exception ignored) { }

        return false;
    }

    /**
     * Manifest meta-data wins when non-empty; otherwise the GameConfig field for the current build
     * flavor is used, giving "" when neither is set.
     */
    private String getAdUnitId(boolean isDevBuild, String manifestKey, String staticDevKey, String staticProdKey)
    {
        String value = getManifestMetaData(manifestKey);
        if (!value.isEmpty())
            return value;

        return getStaticString(isDevBuild ? staticDevKey : staticProdKey);
    }

    /**
     * Three-step fallback: manifest "applovin.sdk.key", then the flavor's GameConfig field looked
     * up by name, then the legacy GameConfig fields read directly, which may return null; init
     * checks for null and empty.
     */
    private String getSDKKey(boolean isDevBuild)
    {
        String sdkKey = getManifestMetaData("applovin.sdk.key");
        if (!sdkKey.isEmpty())
            return sdkKey;

        sdkKey = getStaticString(isDevBuild ? "HORQUE_APPLOVIN_MAX_SDK_KEY_DEV" : "HORQUE_APPLOVIN_MAX_SDK_KEY_PROD");
        if (!sdkKey.isEmpty())
            return sdkKey;

        String legacyKey = isDevBuild ? GameConfig.supersonicAppKeyDev : GameConfig.supersonicAppKeyProd;
        if (legacyKey != null && !legacyKey.isEmpty())
            logW("Using legacy HORQUE_SUPERSONIC_APPKEY_* fallback for AppLovin MAX. Prefer HORQUE_APPLOVIN_MAX_SDK_KEY_*.");
        return legacyKey;
    }

    /**
     * Any failure, including a package lookup error or absent meta-data, yields "" so callers only
     * need an isEmpty check.
     */
    private String getManifestMetaData(String key)
    {
        try
        {
            PackageManager packageManager = mActivity.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null)
            {
                String value = appInfo.metaData.getString(key, "");
                if (value != null && !value.isEmpty())
                    return value;
            }
        }
        catch (Exception ignored) { }
        return "";
    }

    /**
     * Reads a public static GameConfig field by name; an absent field, a non-String value or null
     * all give "".
     */
    private String getStaticString(String fieldName)
    {
        try
        {
            Field field = GameConfig.class.getField(fieldName);
            Object value = field.get(null);
            if (value instanceof String)
                return (String) value;
        }
        catch (Exception ignored) { }
        return "";
    }

    /**
     * Uses the first non-blank entry of each list and keeps the current ID for a list that yields
     * nothing. For example, a rewarded list [" ", " abc "] with no interstitial list sets the
     * rewarded ID to "abc", keeps the interstitial ID, and rebuilds ads if the SDK is initialized.
     * If both lists yield nothing, nothing changes.
     */
    private void applyRemoteConfigSnapshot(Object snapshot)
    {
        List<String> rewardedIds = getRemoteConfigStringList(snapshot, "applovin_rewarded_ad_unit_list");
        List<String> interstitialIds = getRemoteConfigStringList(snapshot, "applovin_interstitial_ad_unit_list");
        String rewardedAdUnitId = firstNonEmpty(rewardedIds);
        String interstitialAdUnitId = firstNonEmpty(interstitialIds);

        if ((rewardedAdUnitId == null || rewardedAdUnitId.isEmpty())
            && (interstitialAdUnitId == null || interstitialAdUnitId.isEmpty()))
        {
            return;
        }

        updateAdUnitIds(
            rewardedAdUnitId == null || rewardedAdUnitId.isEmpty() ? mRewardedAdUnitId : rewardedAdUnitId,
            interstitialAdUnitId == null || interstitialAdUnitId.isEmpty() ? mInterstitialAdUnitId : interstitialAdUnitId,
            true);
    }

    /**
     * Invokes getStringList(String, List) with a null default; returns null for a null snapshot, a
     * missing method, a failed call or a non-List result. The cast does not check element types.
     */
    @SuppressWarnings("unchecked")
    private List<String> getRemoteConfigStringList(Object remoteConfig, String key)
    {
        if (remoteConfig == null)
            return null;

        try
        {
            Method getStringList = remoteConfig.getClass().getMethod("getStringList", String.class, List.class);
            Object value = getStringList.invoke(remoteConfig, key, null);
            if (value instanceof List)
                return (List<String>) value;
        }
        catch (Exception ignored) { }
        return null;
    }

    /**
     * Skips null and whitespace-only entries and returns the first remaining one trimmed, or null
     * if none remain.
     */
    private String firstNonEmpty(List<String> values)
    {
        if (values == null)
            return null;

        for (String value : values)
        {
            if (value == null)
                continue;

            String trimmed = value.trim();
            if (!trimmed.isEmpty())
                return trimmed;
        }
        return null;
    }

    /**
     * Searches public methods, inherited ones included, and returns the first that matches both
     * name and arity; the order of getMethods is unspecified.
     */
    private Method findMethod(Class<?> clazz, String name, int parameterCount)
    {
        for (Method method : clazz.getMethods())
        {
            if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount)
                return method;
        }
        return null;
    }

    /**
     * Calls a public no-argument GetFirebaseRemoteConfig on the activity's runtime class; returns
     * null if that method is absent or throws.
     */
    private Object getRemoteConfig()
    {
        if (mActivity == null)
            return null;

        try
        {
            Method method = mActivity.getClass().getMethod("GetFirebaseRemoteConfig");
            return method.invoke(mActivity);
        }
        catch (Exception ignored) { }
        return null;
    }

    /**
     * The change check compares the raw arguments before null is normalized to "". For example, a
     * stored "" against a new null counts as a change, so the ads are cleared even though the
     * stored IDs stay "".
     */
    private void updateAdUnitIds(String rewardedAdUnitId, String interstitialAdUnitId, boolean recreateIfInitialized)
    {
        boolean idsChanged = !equalsNullable(mRewardedAdUnitId, rewardedAdUnitId)
            || !equalsNullable(mInterstitialAdUnitId, interstitialAdUnitId);

        mRewardedAdUnitId = rewardedAdUnitId == null ? "" : rewardedAdUnitId;
        mInterstitialAdUnitId = interstitialAdUnitId == null ? "" : interstitialAdUnitId;

        if (!idsChanged)
            return;

        // Dropping the ad objects makes the next createAds build them for the new IDs; ad objects
        // for the old IDs are not reused.
        mRewardedVideoAd = null;
        mInterstitialAd = null;

        // Before initialization, the init listener creates and loads the ads instead; init passes
        // false here because it creates the ads itself.
        if (recreateIfInitialized && mIsInitialized && hasAdUnitIds())
        {
            logD("Applying AppLovin MAX ad unit IDs from remote config");
            createAds();
            loadAds();
        }
    }

    /**
     * Builds only ads that are null and have a non-empty ID. The rewarded ad comes from
     * MaxRewardedAd.getInstance, which returns a shared instance per ad unit, while the
     * interstitial is constructed fresh.
     */
    private void createAds()
    {
        if (mRewardedVideoAd == null && mRewardedAdUnitId != null && !mRewardedAdUnitId.isEmpty())
        {
            mRewardedVideoAd = MaxRewardedAd.getInstance(mRewardedAdUnitId, mActivity);
            mRewardedVideoAd.setListener(this);
            mRewardedVideoAd.setRevenueListener(this);
        }

        if (mInterstitialAd == null && mInterstitialAdUnitId != null && !mInterstitialAdUnitId.isEmpty())
        {
            mInterstitialAd = new MaxInterstitialAd(mInterstitialAdUnitId);
            mInterstitialAd.setListener(this);
            mInterstitialAd.setRevenueListener(this);
        }
    }

    /**
     * Consent given to AppLovin is true for users outside GDPR; otherwise it follows purpose 1.
     * For example, gdprApplies=1 with PurposeConsents "0110" gives false, while gdprApplies=0
     * gives true whatever the string. Both raw flags are then posted to the activity.
     */
    private void applyGdprConsent(SharedPreferences preferences)
    {
        boolean isGdprUser = isSubjectToGdpr(preferences);
        boolean userHasConsent = hasUserConsent(preferences);

        logD("isSubjectToGDPR = " + isGdprUser + " | hasUserConsent = " + userHasConsent);

        AppLovinPrivacySettings.setHasUserConsent(!isGdprUser || userHasConsent);

        HorqueActivity.postMessage("IRONSOURCE_UPDATE_CONSENT", 0L, isGdprUser, userHasConsent);
    }

    private boolean isSubjectToGdpr(SharedPreferences preferences)
    {
        // IAB TCF key in the default shared preferences; a missing key reads as 0, meaning not
        // subject to GDPR.
        return (preferences.getInt("IABTCF_gdprApplies", 0) == 1);
    }

    private boolean hasUserConsent(SharedPreferences preferences)
    {
        // Only the first character is checked, which in the TCF purpose string is purpose 1; an
        // empty or missing string means no consent.
        String consentString = preferences.getString("IABTCF_PurposeConsents", "");
        return (!consentString.isEmpty() && consentString.charAt(0) == '1');
    }

    /**
     * Must run before any message arrives, since registration is what makes the activity forward
     * bundles to handle.
     */
    public void onCreate(HorqueActivity activity, Bundle savedState)
    {
        logD("AndroidSupersonic.OnCreate()");

        mActivity = activity;
        mActivity.registerHandler(this);
    }

    public void onDestroy()
    {
        mActivity.unregisterHandler(this);
    }

    public void onResume() { }
    public void onPause() { }

    /**
     * Returns true for every recognized message type, even when it does nothing, and false for a
     * missing "what" key or an unknown type.
     */
    @Override
    public boolean handle(Bundle bundle)
    {
        String messageType = bundle.getString("what");
        if (messageType == null)
            return false;

        switch (messageType)
        {
            case "SUPERSONIC_INIT":
                logD("Init");
                init(bundle.getString("arg0"));
                return true;

            case "SUPERSONIC_LOAD_INTERSTITIAL":
                logD("Load Interstitial");
                // Before initialization the request is dropped, yet it still counts as handled.
                if (mIsInitialized && (mInterstitialAd != null))
                    mInterstitialAd.loadAd();
                return true;

            case "SUPERSONIC_SHOW_VIDEO":
            {
                String placementName = bundle.getString("arg0");
                logD("Show Video: " + placementName);

                if ((mRewardedVideoAd != null) && mRewardedVideoAd.isReady())
                {
                    // A non-empty placement uses the placement overload; otherwise the ad is shown
                    // with the activity.
                    if ((placementName != null) && !placementName.isEmpty())
                        mRewardedVideoAd.showAd(placementName);
                    else
                        mRewardedVideoAd.showAd(mActivity);
                }
                else
                {
                    logE("Tried to show Video when not available!");
                    // The native side gets an error message when no rewarded ad is ready.
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
                }
                return true;
            }

            case "SUPERSONIC_SHOW_INTERSTITIAL":
            {
                String placementName = bundle.getString("arg0");
                logD("Show Interstitial: " + placementName);

                if ((mInterstitialAd != null) && mInterstitialAd.isReady())
                {
                    if ((placementName != null) && !placementName.isEmpty())
                        mInterstitialAd.showAd(placementName);
                    else
                        mInterstitialAd.showAd(mActivity);
                }
                else
                {
                    logE("Tried to show Interstitial when not available!");
                    // With no ready interstitial, the native side gets the same closed message
                    // that a dismissed interstitial sends.
                    NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
                }
                return true;
            }

            case "SUPERSONIC_IS_VIDEO_AVAILABLE":
            {
                boolean result = (mRewardedVideoAd != null) && mRewardedVideoAd.isReady();
                logD("Is Video Available: " + result);
                // Availability is answered as a direct result value rather than as a message.
                NativeBindings.PostNativeResult(result);
                return true;
            }

            case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE":
            {
                boolean result = (mInterstitialAd != null && mInterstitialAd.isReady());
                logD("Is Interstitial Available: " + result);
                NativeBindings.PostNativeResult(result);
                return true;
            }

            case "SUPERSONIC_IS_CACHING_VIDEO":
                logD("Is Caching Video : always false");
                NativeBindings.PostNativeResult(Boolean.FALSE);
                return true;

            case "SUPERSONIC_CACHE_VIDEO":
            {
                String placementName = bundle.getString("arg0");
                logD("Cache Video: " + placementName);

                // A ready ad reports cached at once. Otherwise a load is started if possible and
                // failure is reported immediately; a later successful load still sends
                // VIDEO_CACHED through onAdLoaded.
                if ((mRewardedVideoAd != null) && mRewardedVideoAd.isReady())
                {
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
                }
                else
                {
                    if (mIsInitialized && (mRewardedVideoAd != null))
                        mRewardedVideoAd.loadAd();

                    logW("Cache FAILED - No Video");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }
                return true;
            }

            case "GOOGLE_UMP_CONSENT_UPDATED":
            {
                logD("GOOGLE_UMP_CONSENT_UPDATED");
                // Consent is applied before the flag is set, and then any deferred init is
                // replayed once; repeated consent messages reapply consent but replay init only
                // when a call is pending.
                applyGdprConsent(PreferenceManager.getDefaultSharedPreferences(mActivity));
                mUmpConsentApplied = true;
                if (mPendingUserIdentifier != null)
                {
                    String pendingUserIdentifier = mPendingUserIdentifier;
                    mPendingUserIdentifier = null;
                    init(pendingUserIdentifier);
                }
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Null or unmatched IDs count as interstitial in every callback; if both ad kinds share one
     * ID, its ads count as rewarded.
     */
    private boolean isRewardedAdUnit(String adUnitId)
    {
        return (adUnitId != null) && adUnitId.equals(mRewardedAdUnitId);
    }

    private boolean isRewardedAd(MaxAd ad)
    {
        return (ad != null) && isRewardedAdUnit(ad.getAdUnitId());
    }

    private boolean hasAdUnitIds()
    {
        return (mRewardedAdUnitId != null && !mRewardedAdUnitId.isEmpty())
            || (mInterstitialAdUnitId != null && !mInterstitialAdUnitId.isEmpty());
    }

    /**
     * Ads that are already ready are skipped so they are not loaded twice.
     */
    private void loadAds()
    {
        if ((mRewardedVideoAd != null) && !mRewardedVideoAd.isReady())
            mRewardedVideoAd.loadAd();

        if ((mInterstitialAd != null) && !mInterstitialAd.isReady())
            mInterstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        if (isRewardedAd(ad))
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
        else
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        if (isRewardedAd(ad))
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
    }

    /**
     * After either ad is dismissed, a replacement is loaded so the next show request can succeed.
     */
    @Override
    public void onAdHidden(MaxAd ad)
    {
        if (isRewardedAd(ad))
        {
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ENDED");
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.loadAd(); // Load the next ad
        }
        else
        {
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
            if (mInterstitialAd != null)
                mInterstitialAd.loadAd(); // Load the next ad
        }
    }

    @Override
    public void onAdClicked(MaxAd ad)
    {
        if (isRewardedAd(ad))
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLICKTHROUGH");
    }

    /**
     * No retry is scheduled here; the next load comes from a cache request, a load message or a
     * later hide or display-failure callback.
     */
    @Override
    public void onAdLoadFailed(String adUnitID, MaxError maxError)
    {
        logE("onAdLoadFailed: " + maxError);

        if (isRewardedAdUnit(adUnitID))
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
        else
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
    }

    /**
     * A failed display reports the same messages as a missing ad and immediately loads a
     * replacement.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError)
    {
        logE("onAdDisplayFailed: " + maxError);

        if (isRewardedAd(ad))
        {
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.loadAd();
        }
        else
        {
            NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
            if (mInterstitialAd != null)
                mInterstitialAd.loadAd();
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward maxReward)
    {
        // Revenue is sent as String.valueOf of the double, e.g. 0.0125 becomes "0.0125"; a null ad
        // gives "" and "0.0".
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_FINISHED",
            ad != null ? ad.getNetworkName() : "",
            ad != null ? String.valueOf(ad.getRevenue()) : "0.0");
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad)
    {
        // Every paid impression from either ad kind is forwarded.
        AdRevenueTracker.trackAdRevenue(ad);
    }

    /**
     * Call order is consent gate, then ID resolution, then remote-config registration, then SDK
     * key check, then SDK start; a call before onCreate is ignored.
     */
    public void init(String userIdentifier)
    {
        logD("AndroidSupersonic.Init()");

        if (mActivity == null)
        {
            logD("AndroidSupersonic.Init() - FAILED mActivity == null");
            return;
        }

        if (!mUmpConsentApplied)
        {
            // Null is stored as "" so a null field keeps meaning that nothing is pending.
            mPendingUserIdentifier = (userIdentifier != null) ? userIdentifier : "";
            logD("AndroidSupersonic.Init() deferred until UMP consent applied");
            return;
        }

        boolean isDevBuild = NativeBindings.IsDevServer();
        String sdkKey = getSDKKey(isDevBuild);

        updateAdUnitIds(
            getAdUnitId(isDevBuild,
                "applovin.rewarded_ad_unit_id",
                "HORQUE_SUPERSONIC_REWARDED_AD_UNIT_ID_DEV",
                "HORQUE_SUPERSONIC_REWARDED_AD_UNIT_ID_PROD"),
            getAdUnitId(isDevBuild,
                "applovin.interstitial_ad_unit_id",
                "HORQUE_SUPERSONIC_INTERSTITIAL_AD_UNIT_ID_DEV",
                "HORQUE_SUPERSONIC_INTERSTITIAL_AD_UNIT_ID_PROD"),
            false);
        // Registration happens before the SDK key check, so remote IDs can still be stored even
        // when init returns early below.
        registerConfigOverride();

        if ((sdkKey == null) || sdkKey.isEmpty())
        {
            logE("Missing AppLovin SDK key. Set APPLOVIN_SDK_KEY in the manifest placeholder or HORQUE_APPLOVIN_MAX_SDK_KEY_* in game switches.");
            // mIsInitialized stays false, so no ads load; a later init call can try again.
            return;
        }

        if (!hasAdUnitIds())
            logW("AppLovin MAX initialized without ad unit IDs yet. Waiting for remote config or HORQUE_SUPERSONIC_*_AD_UNIT_ID_* fallbacks.");

        mUserIdentifier = (userIdentifier != null) ? userIdentifier : "";
        // The Limited Data Use option is set for every user before the SDK starts, whatever the
        // consent outcome.
        AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

        AppLovinSdk.SdkInitializationListener initListener = new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration sdkConfig)
            {
                logD("AppLovin MAX initialized");
                mIsInitialized = true;
                createAds();
                loadAds();
            }
        };

        AppLovinSdk sdk = AppLovinSdk.getInstance(mActivity);
        // The user identifier is applied on every init call, including repeat calls after
        // initialization.
        sdk.getSettings().setUserIdentifier(mUserIdentifier);

        // Builds the ad objects early so they exist before the SDK reports ready; loading waits
        // for the listener or the branch below.
        createAds();

        if (mIsInitialized)
        {
            // Already initialized: reuse the existing SDK instance.
            createAds();
            loadAds();
        }
        else
        {
            // Each call made while initialization is still pending requests initialization again
            // with the same listener.
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                .setMediationProvider("max")
                .build();
            sdk.initialize(initConfig, initListener);
        }
    }
}
