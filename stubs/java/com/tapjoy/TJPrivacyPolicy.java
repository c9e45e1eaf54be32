// Stand-in for Tapjoy's privacy policy (not the real library): keeps and logs (tag Tapjoy) whether
// the user is subject to GDPR and the consent ("1" or "0").
package com.tapjoy;

import android.util.Log;

public class TJPrivacyPolicy {
    private static final TJPrivacyPolicy instance = new TJPrivacyPolicy();
    public boolean subjectToGDPR;
    public String userConsent;

    public static TJPrivacyPolicy getInstance() {
        return instance;
    }

    public void setSubjectToGDPR(boolean subject) {
        Log.d("Tapjoy", "setSubjectToGDPR " + subject);
        subjectToGDPR = subject;
    }

    public void setUserConsent(String consent) {
        Log.d("Tapjoy", "setUserConsent " + consent);
        userConsent = consent;
    }
}
