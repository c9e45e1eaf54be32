// Stand-in for the AppLovin SDK's privacy settings (not the real library): keeps the user's
// consent in hasUserConsent.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    public static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }
}
