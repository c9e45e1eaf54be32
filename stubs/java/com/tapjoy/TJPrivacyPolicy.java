// Stand-in for Tapjoy's privacy policy (not the real library): keeps whether the user is subject to
// GDPR and the consent ("1" or "0").
package com.tapjoy;

public class TJPrivacyPolicy {
    private static final TJPrivacyPolicy instance = new TJPrivacyPolicy();
    public boolean subjectToGDPR;
    public String userConsent;

    public static TJPrivacyPolicy getInstance() {
        return instance;
    }

    public void setSubjectToGDPR(boolean subject) {
        subjectToGDPR = subject;
    }

    public void setUserConsent(String consent) {
        userConsent = consent;
    }
}
