// Stand-in for Google's User Messaging Platform (not the real SDK). Whether GDPR applies comes from
// the setting horque.gdprApplies (default true), the user's choice in the consent form from
// horque.consent (accept or reject, default accept). The form shows while GDPR applies and no
// choice is stored; it writes the IAB TCF keys into the default shared preferences as a consent
// platform does: IABTCF_gdprApplies 1, IABTCF_PurposeConsents (purposes 1 to 11, '1' consented)
// and IABTCF_AddtlConsent ("2~consented provider ids~dv.the others"). Outside GDPR it writes
// IABTCF_gdprApplies 0 only. Each call logs the stored keys (tag UMP). Callbacks come on the main
// looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class UserMessagingPlatform {
    /** The Google ad technology providers the form discloses (IronSource's id). */
    private static final String PROVIDERS = "2878";

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!Boolean.parseBoolean(System.getProperty("horque.gdprApplies", "true"))) {
            prefs.edit().putInt("IABTCF_gdprApplies", 0).apply();
        } else if (!prefs.contains("IABTCF_PurposeConsents")) {
            boolean accept = System.getProperty("horque.consent", "accept").equals("accept");
            prefs.edit().putInt("IABTCF_gdprApplies", 1)
                    .putString("IABTCF_PurposeConsents", accept ? "11111111111" : "00000000000")
                    .putString("IABTCF_AddtlConsent", accept ? "2~" + PROVIDERS + "~dv." : "2~~dv." + PROVIDERS)
                    .apply();
        }
        Log.d("UMP", "consent IABTCF_gdprApplies=" + prefs.getInt("IABTCF_gdprApplies", -1)
                + " IABTCF_PurposeConsents=" + prefs.getString("IABTCF_PurposeConsents", null)
                + " IABTCF_AddtlConsent=" + prefs.getString("IABTCF_AddtlConsent", null));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
