/*
 * Gets Google UMP consent when native code sends GOOGLE_UMP_GET_CONSENT. It asks for updated
 * consent information and shows the consent form if UMP requires one. Once ads may be requested,
 * it starts the Mobile Ads SDK, at most once. When the form flow finishes, it posts
 * GOOGLE_UMP_CONSENT_UPDATED, which IronSourceAdsBridge handles by applying the stored consent.
 * attach must run before the command arrives.
 */
package app.platform;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.privera.android.horque.HorqueActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config.BundleHandler;

public abstract class UmpConsentBridge implements BundleHandler
{
	private final String tag = "HH_GOOGLE_UMP";
	/**
	 * Set by the first initializeAds call, so MobileAds.initialize runs at most once across both
	 * call sites.
	 */
	private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

	private ConsentInformation consentInformation;
	private HorqueActivity activity = null;

    private void requestConsent() {
        Log.d(tag, "Google UMP : GetGoogleConsent");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build();

        // Kept in a field because onConsentFormDismissed checks it again later.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        consentInformation.requestConsentInfoUpdate(activity,
                params,
                () -> showConsentFormIfRequired(),
                error -> {
                    onConsentRequestError(error);
                }
        );

        // Checked as soon as the update request is started, so consent already stored on the
        // device can start ads before the update callback runs.
        if (consentInformation.canRequestAds()) {
            initializeAds();
        }
    }


    private void initializeAds() {
        Log.d(tag, "Google UMP : InitializeMobileAdsSdk");
        // getAndSet makes the check and the flag change one atomic step, so only the first caller
        // continues.
        if (adsInitialized.getAndSet(true)) {
            return;
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity.getApplicationContext());
    }

    private void onConsentFormDismissed(FormError error) {
        if (error != null) {
            Log.w(tag, String.format("Google UMP -> loadAndShowError %s: %s", error.getErrorCode(), error.getMessage()));
        }

        if (consentInformation.canRequestAds()) {
            initializeAds();
        }

        // Posted every time the form flow completes, even when no form was needed or an error
        // happened, so native code re-reads consent each time.
        HorqueActivity.postMessage("GOOGLE_UMP_CONSENT_UPDATED", 0);
    }

    private void showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                error -> onConsentFormDismissed(error));
    }

    private void onConsentRequestError(FormError error)
    {
        // A failed update is only logged: no consent message is posted, and ads are not
        // initialized on this path.
        Log.w(tag, String.format("Google UMP -> requestConsentError %s: %s", error.getErrorCode(), error.getMessage()));
    }


    @Override
    public boolean handle(Bundle bundle) {
        String what = bundle.getString("what");
        if (what == null) return false;
        switch (what) {
            case "GOOGLE_UMP_GET_CONSENT":
                requestConsent();
                return true;
        }
        return false;
    }

	public void attach(HorqueActivity activity)
	{
		this.activity = activity;
		this.activity.registerHandler(this);
	}

	public void detach()
	{
		activity.unregisterHandler(this);
	}

}
