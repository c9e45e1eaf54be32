// Stand-in for the IronSource mediation SDK (not the real library): init succeeds; with rewarded
// video among its ad units a blank video is available at once; showRewardedVideo opens it, rewards
// the user, reports its impression to the impression listeners and closes it; loadInterstitial
// readies a blank interstitial that showInterstitial opens and closes. Callbacks come on the main
// looper. Keeps and logs (tag IronSource) the consent and the user id.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves every ad without loading anything: init posts rewarded-video availability to the main
 * looper, and each show posts the whole open, reward, impression and close sequence there in one
 * go. The real SDK instead loads ads from its networks and reports each event as it happens.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public static boolean consent;
    public static String userId;
    private static boolean videoAvailable;
    private static boolean interstitialReady;
    private static LevelPlayRewardedVideoListener videoListener;
    private static RewardedVideoListener oldVideoListener;
    private static InterstitialListener interstitialListener;
    private static final Set<ImpressionDataListener> impressionListeners = new CopyOnWriteArraySet<ImpressionDataListener>();

    public static void setConsent(boolean given) {
        Log.d("IronSource", "setConsent " + given);
        consent = given;
    }

    public static void setUserId(String id) {
        Log.d("IronSource", "setUserId " + id);
        userId = id;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        oldVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO))
            new Handler(Looper.getMainLooper()).post(() -> {
                videoAvailable = true;
                if (videoListener != null) videoListener.onAdAvailable(new AdInfo());
                if (oldVideoListener != null) oldVideoListener.onRewardedVideoAvailabilityChanged(true);
            });
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    /**
     * This always answers false here, whereas the real SDK answers from the placement's capping
     * and pacing rules.
     */
    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static void showRewardedVideo(String placement) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdInfo info = new AdInfo();
            if (videoListener != null) {
                videoListener.onAdOpened(info);
                videoListener.onAdRewarded(new Placement(), info);
            }
            if (oldVideoListener != null) {
                oldVideoListener.onRewardedVideoAdOpened();
                oldVideoListener.onRewardedVideoAdStarted();
                oldVideoListener.onRewardedVideoAdRewarded(new Placement());
                oldVideoListener.onRewardedVideoAdEnded();
            }
            for (ImpressionDataListener listener : impressionListeners)
                listener.onImpressionSuccess(new ImpressionData());
            if (videoListener != null) videoListener.onAdClosed(info);
            if (oldVideoListener != null) oldVideoListener.onRewardedVideoAdClosed();
        });
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placement) {
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    /**
     * Empty here, unlike the real SDK, which uses these calls to track the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
