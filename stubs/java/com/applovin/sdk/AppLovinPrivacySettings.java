// Stand-in for the AppLovin SDK's privacy settings (not the real library): keeps the user's
// consent in hasUserConsent and logs it (tag AppLovin).
package com.applovin.sdk;

import android.util.Log;

public class AppLovinPrivacySettings {
    public static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent) {
        Log.d("AppLovin", "setHasUserConsent " + consent);
        hasUserConsent = consent;
    }
}
