// Stand-in for UMP's consent information (not the real SDK): the update always succeeds (on the
// main looper); canRequestAds reads the IAB TCF keys the consent form stored (see
// UserMessagingPlatform): true outside GDPR or with purpose 1 consented, false before any choice.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

public class ConsentInformation {
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentInfoUpdateSuccess());
    }

    public boolean canRequestAds() {
        return prefs.getInt("IABTCF_gdprApplies", -1) == 0 || prefs.getString("IABTCF_PurposeConsents", "").startsWith("1");
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
