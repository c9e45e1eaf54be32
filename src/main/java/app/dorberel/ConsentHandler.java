/*
 * Runs the Google User Messaging Platform consent flow when a bundle message asks for it, and
 * starts the Mobile Ads SDK once consent allows ad requests. attach must come first, because it
 * stores the activity that every later step uses. A GOOGLE_UMP_GET_CONSENT message requests a
 * consent update. On success the form is loaded and shown if the platform requires it. Both form
 * dismissal and request error post GOOGLE_UMP_CONSENT_UPDATED back. An atomic flag shared by all
 * paths keeps ads initialisation to one call.
 */
package app.dorberel;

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

public abstract class ConsentHandler implements BundleHandler
{
    /**
     * Set on each consent request and read again when the form is dismissed.
     */
    private ConsentInformation consentInformation;
    private final String                      tag                  = "HH_GOOGLE_UMP";
    /**
     * Guards initializeMobileAds, which can be reached from both requestConsent and the dismissal
     * callback.
     */
    private final        AtomicBoolean        mobileAdsInitialized = new AtomicBoolean(false);
    private              HorqueActivity       activity             = null;

    private void requestConsent()
    {
        Log.d( tag, "Google UMP : GetGoogleConsent" );
        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        params.setTagForUnderAgeOfConsent( false );
        consentInformation = UserMessagingPlatform.getConsentInformation( activity );
        consentInformation.requestConsentInfoUpdate( activity, params.build(), this::showConsentForm, this::onConsentRequestError );
        // Checked right after the asynchronous update is issued, so consent kept from an earlier
        // session lets ads start without waiting for the form callback.
        if( consentInformation.canRequestAds() )
            initializeMobileAds();
    }

    private void initializeMobileAds()
    {
        Log.d( tag, "Google UMP : InitializeMobileAdsSdk" );
        // getAndSet returns the previous value, so only the first caller gets past here; the log
        // above still prints on every call.
        if( mobileAdsInitialized.getAndSet( true ) )
            return;

        MobileAds.initialize( activity.getApplicationContext() );
    }

    private void onConsentFormDismissed( FormError loadAndShowError )
    {
        if( null != loadAndShowError )
            Log.w( tag, String.format( "Google UMP -> loadAndShowError %s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage() ) );

        if( consentInformation.canRequestAds() )
            initializeMobileAds();

        // Posted whether or not ads were started or the form failed, so the receiver learns that
        // the flow has ended.
        HorqueActivity.postMessage( "GOOGLE_UMP_CONSENT_UPDATED", 0L );
    }

    private void showConsentForm()
    {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired( activity, this::onConsentFormDismissed );
    }

    private void onConsentRequestError( FormError consentError )
    {
        Log.w( tag, String.format( "Google UMP -> requestConsentError %s: %s", consentError.getErrorCode(), consentError.getMessage() ) );
        // Posts the same message as a dismissed form, so a failed request still ends the flow for
        // the receiver.
        HorqueActivity.postMessage( "GOOGLE_UMP_CONSENT_UPDATED", 0L );
    }

    /**
     * Handles only GOOGLE_UMP_GET_CONSENT, and leaves a missing or different "what" unhandled so
     * other registered handlers can claim it.
     */
    @Override
    public boolean handle( Bundle msg )
    {
        String what = msg.getString( "what" );
        if( what == null ) {
            return false;
        }

        if( !what.equals( "GOOGLE_UMP_GET_CONSENT" ) ) {
            return false;
        }

        requestConsent();

        return true;
    }

    public void attach( HorqueActivity activity )
    {
        this.activity = activity;
        activity.registerHandler( this );
    }

    public void detach()
    {
        activity.unregisterHandler( this );
    }
}
