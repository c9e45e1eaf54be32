// Stand-in (not the real SDK): what AppLovin MAX's interstitial and rewarded ads share here. loadAd
// logs the ad unit id (tag AppLovin) and loads a blank MaxAd on the main looper; showAd shows the loaded one at once: displayed, the user
// rewarded (rewarded ads only), its revenue paid, hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void reward(MaxAd shown) {
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        Log.d("AppLovin", "loadAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new MaxAd(adUnitId);
            listener.onAdLoaded(ad);
        });
    }

    public void showAd(Activity activity) {
        showAd((String) null);
    }

    public void showAd(String placement) {
        final MaxAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed(shown);
            reward(shown);
            revenueListener.onAdRevenuePaid(shown);
            listener.onAdHidden(shown);
        });
    }
}
