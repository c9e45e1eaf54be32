/*
 * Drives IronSource rewarded videos and interstitials from native commands and reports their
 * events back as messages. OnCreate stores the activity and registers the handler. SUPERSONIC_INIT
 * then sets this object as both listeners, sets the user id and starts the SDK for both ad units,
 * so ad commands are meant to follow it. Availability queries answer at once through
 * PostNativeResult, while show and load commands trigger SDK work whose outcome arrives later in
 * the listener methods as SUPERSONIC_* messages. OnResume and OnPause pass lifecycle events to
 * IronSource.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import app.config.GameConfig;
import app.config.BundleHandler;
import com.privera.android.horque.NativeBindings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class AndroidSupersonicImpl implements BundleHandler, RewardedVideoListener, InterstitialListener
{
    //================================================================================
    // Private Members
    //================================================================================

    private HorqueActivity mActivity = null;

    /**
     * Holds the user id of the last completed Init, so repeating that id skips re-initialization
     * while a different id runs it again.
     */
    private String mUserID = "";

    private final String LOG_TAG = "HHSUPERSONIC";
    /**
     * Gates only LogD; warnings and errors are always logged.
     */
    private final boolean LOG_DEBUG = true;

    //================================================================================
    // Private Methods
    //================================================================================

    private void LogD(String log)
    {
        if (LOG_DEBUG) Log.d(LOG_TAG, log);
    }

    private void LogW(String log)
    {
        Log.w(LOG_TAG, log);
    }

    private void LogE(String log)
    {
        Log.e(LOG_TAG, log);
    }

    //================================================================================
    // Public Methods
    //================================================================================

    public void Init(String userID)
    {
        LogD("AndroidSupersonic.Init()");

        if (mUserID.equals(userID)) {
            LogD("Already initialized");
            return;
        }

        String AppKey = GameConfig.HORQUE_SUPERSONIC_APPKEY_PROD;
        // The dev app key replaces the production key when native code reports a dev server.
        if (NativeBindings.IsDevServer())
        {
            AppKey = GameConfig.HORQUE_SUPERSONIC_APPKEY_DEV;
        }

        // mUserID is not updated on this early return, so the same id can be retried once OnCreate
        // has run.
        if (mActivity == null)
        {
            LogD("AndroidSupersonic.Init() - FAILED mActivity == null");
            return;
        }

        // Listeners are attached before init so callbacks raised once the SDK starts reach this
        // object.
        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);

        mUserID = userID;
        IronSource.setUserId(mUserID);

        IronSource.init(mActivity, AppKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

        // Runs the IronSource integration check on every successful Init.
        IntegrationHelper.validateIntegration(mActivity);
    }

	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
        LogD("AndroidSupersonic.OnCreate()");

        mActivity = activity;
        mActivity.registerHandler(this);
	}

    public void OnResume()
    {
        // Both lifecycle calls pass mActivity and so rely on OnCreate having run.
        IronSource.onResume(mActivity);
    }

    public void OnPause()
    {
        IronSource.onPause(mActivity);
    }

	public boolean handle(Bundle bundle)
	{
		boolean handled = false;
        final String what = bundle.getString("what");
        if (what == null) return handled;

		switch(what)
        {
        case "SUPERSONIC_INIT":
            {
                LogD("Init");

                String userID = bundle.getString("arg0");

                Init(userID);

                handled = true;
            }
            break;
        case "SUPERSONIC_CACHE_VIDEO":
            {
                String placementName = bundle.getString("arg0");
                LogD("Cache Video: " + placementName);

                // Loads nothing and only reports the current state: a capped placement fails even
                // when a video is available; otherwise availability decides between CACHED and
                // CACHE_FAILED.
                boolean capped = IronSource.isRewardedVideoPlacementCapped(placementName);
                if (capped)
                {
                    LogW("Cache FAILED - CAPPED");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }
                else if (IronSource.isRewardedVideoAvailable())
                {
                    LogD("Video Cached");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
                }
                else
                {
                    LogW("Cache FAILED - No Video");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }

                handled = true;
            }
            break;
        case "SUPERSONIC_IS_CACHING_VIDEO":
            {
                LogD("Is Caching Video : always false");
                // Always answers false.
                NativeBindings.PostNativeResult(false);
                handled = true;
            }
            break;
        case "SUPERSONIC_IS_VIDEO_AVAILABLE":
            {
                LogD("Is Video Available");
                boolean available = IronSource.isRewardedVideoAvailable();
                LogD("Available: " + available);
                NativeBindings.PostNativeResult(available);
                handled = true;
            }
            break;
        case "SUPERSONIC_SHOW_VIDEO":
            {
                String placementName = bundle.getString("arg0");
                LogD("Show Video: " + placementName);

                if (IronSource.isRewardedVideoAvailable())
                {
                    // The result arrives later through the video listener methods as BEGIN, ENDED,
                    // FINISHED or ERROR.
                    IronSource.showRewardedVideo(placementName);
                }
                else {
                    LogE("Tried to show Video when not available!");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
                }
                
                handled = true;
            }
            break;
        case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE":
            {
                LogD("Is Interstitial Available");
                boolean available = IronSource.isInterstitialReady();
                LogD("Available: " + available);
                NativeBindings.PostNativeResult(available);
                handled = true;
            }
            break;
        case "SUPERSONIC_LOAD_INTERSTITIAL":
            {
                LogD("Load Interstitial");
                // The result arrives as INTERSTITIAL_LOADED or INTERSTITIAL_LOAD_FAILED from the
                // listener below.
                IronSource.loadInterstitial();
                handled = true;
            }
            break;
        case "SUPERSONIC_SHOW_INTERSTITIAL":
            {
                String placementName = bundle.getString("arg0");
                LogD("Show Interstitial: " + placementName);

                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(placementName);
                }
                else
                {
                    LogE("Tried to show Interstitial when not available!");
                    // Sends the same CLOSED message as a normal close or a failed show, so native
                    // code gets one end signal on every path.
                    NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
                }

                handled = true;
            }
            break;
		}

		return handled;
	}

    //================================================================================
    // Video Listener Methods
    //================================================================================

    public void onRewardedVideoAdOpened()
    {
        LogD("onRewardedVideoAdOpened");
    }
    public void onRewardedVideoAdClosed()
    {
        LogD("onRewardedVideoAdClosed");
        // Sent on close, separate from VIDEO_ENDED, which marks the end of playback.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_FINISHED");
    }
    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
        LogD("onVideoAvailabilityChanged: " + available);

        // Only newly available videos are reported; losing availability sends nothing.
        if (available)
        {
            LogD("Video Cached");
            NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
        }
    }
    public void onRewardedVideoAdStarted()
    {
        LogD("onVideoStart");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
    }
    public void onRewardedVideoAdEnded()
    {
        LogD("onVideoEnd");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ENDED");
    }
    public void onRewardedVideoAdRewarded(Placement productPlacement)
    {
        // The reward is only logged; no message reaches native code.
        LogD("onRewardedVideoAdRewarded: " + productPlacement);
    }
    public void onRewardedVideoAdShowFailed(IronSourceError supersonicError)
    {
        LogE("onRewardedVideoShowFail: " + supersonicError);
        // Uses the same ERROR message as showing while unavailable.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
    }

    //================================================================================
    // Interstitial Listener Methods
    //================================================================================
    public void onInterstitialAdReady()
    {
        LogD("onInterstitialReady");
        // Answers an earlier SUPERSONIC_LOAD_INTERSTITIAL.
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
    }
    public void onInterstitialAdLoadFailed(IronSourceError supersonicError)
    {
        LogE("onInterstitialLoadFailed: " + supersonicError);
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
    }
    public void onInterstitialAdOpened() { LogD("onInterstitialAdOpened"); }
    public void onInterstitialAdClosed()
    {
        LogD("onInterstitialAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }
    public void onInterstitialAdShowSucceeded()
    {
        LogD("onInterstitialAdShowSucceeded");
    }
    public void onInterstitialAdShowFailed(IronSourceError supersonicError)
    {
        LogE("onInterstitialAdShowFailed: " + supersonicError);
        // A show failure is reported as CLOSED, matching the not-ready path in handle.
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }
    public void onInterstitialAdClicked()
    {
        LogD("onInterstitialAdClicked");
    }
}
