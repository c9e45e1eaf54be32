/*
 * Runs the Google UMP consent flow when a GOOGLE_UMP_GET_CONSENT command arrives: it requests a
 * consent-information update, loads and shows the consent form if one is required, and starts the
 * Google Mobile Ads SDK once ads may be requested. When the form step ends, with or without an
 * error, it posts GOOGLE_UMP_CONSENT_UPDATED, the command IronSourceAdBridge handles to apply
 * consent. attach must run before handle, since the flow uses the stored activity.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import app.config.BundleHandler;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.privera.android.horque.HorqueActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class UmpConsentBridge implements BundleHandler {

    private final String tag = "HH_GOOGLE_UMP";
    /**
     * Guards MobileAds.initialize, which two paths reach, so it runs at most once.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    /**
     * Set by requestConsent and read by onConsentFormError, which is reached only through the
     * callback chain requestConsent starts.
     */
    private ConsentInformation consentInfo;
    private HorqueActivity activity = null;

    private void requestConsent() {
        Log.d(tag, "Google UMP : GetGoogleConsent");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> showConsentFormIfRequired(),
                consentError -> onConsentRequestError(consentError));

        // Checked at once, before the update callbacks run, so ads can start from consent that is
        // already known.
        if (consentInfo.canRequestAds()) {
            initializeMobileAds();
        }
    }

    private void initializeMobileAds() {
        Log.d(tag, "Google UMP : InitializeMobileAdsSdk");

        // getAndSet returns the old value: the first call sees false and initializes, and every
        // later call sees true and returns.
        if (mobileAdsInitialized.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(activity.getApplicationContext());
    }

    /**
     * formError is null when the form step succeeded; either way ads may start and the update
     * message is posted.
     */
    private void onConsentFormError(FormError formError) {
        if (formError != null) {
            Log.w(tag, String.format(
                    "Google UMP -> loadAndShowError %s: %s",
                    formError.getErrorCode(),
                    formError.getMessage()));
        }
        if (consentInfo.canRequestAds()) {
            initializeMobileAds();
        }
        HorqueActivity.postMessage("GOOGLE_UMP_CONSENT_UPDATED", 0L);
    }

    /**
     * A failed request only logs: no form is shown and no GOOGLE_UMP_CONSENT_UPDATED is posted.
     */
    private void onConsentRequestError(final FormError formError) {
        Log.w(tag, String.format("Google UMP -> requestConsentError %s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    @Override
    public boolean handle(Bundle args) {
        final String what = args.getString("what");
        if (what == null) {
            return false;
        }

        boolean returnVal = true;
        if (what.equals("GOOGLE_UMP_GET_CONSENT")) {
            requestConsent();
        } else {
            returnVal = false;
        }
        return returnVal;
    }

    public void attach(HorqueActivity activity) {
        this.activity = activity;
        activity.registerHandler(this);
    }

    private void showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onConsentFormError(formError));
    }

    public void detach() {
        activity.unregisterHandler(this);
    }

}
