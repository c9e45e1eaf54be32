/*
 * Takes messages from native code as Bundles keyed by "what" and turns them into Firebase
 * Analytics calls. attach must run first. It registers this handler with the host activity and
 * gets the FirebaseAnalytics instance; until then initialization is skipped and events are
 * dropped. An initialize message sets the Firebase user id. A log-event message is filtered by
 * name, and for missions and tutorials also by milestone id. It is then mapped to a Firebase event
 * name and parameters, given a DEV_ prefix outside production, and sent.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import app.config.BundleHandler;

public class AnalyticsBridge implements BundleHandler
{
    private final String logTag = "HH_FIREBASE_ANALYTICS";
    private HorqueActivity activity = null;
    private FirebaseAnalytics firebaseAnalytics = null;
    private Boolean initialized = false;
    /**
     * Read once when the bridge is built; when the native side reports a dev server, every logged
     * event name gets a DEV_ prefix.
     */
    private final boolean isProduction = ! NativeBindings.IsDevServer();

    // Called from native with the user id to report
    private void initializeWithUserId(String uid) {
        // Reached from handle with arg0. It sets the Firebase user id only after attach has run,
        // because activity is null before that and the call then just logs.
        Log.d(logTag, "--- INITIALIZING ---");
        if (activity != null) {
            initialized = true;
            firebaseAnalytics.setUserId(uid);
            Log.d(logTag, "--- INITIALIZED ---");
        }
    }

    /**
     * Exact, case-sensitive match on the listed ids: "D001_M010" passes, while "D001_M011" or
     * "d001_m010" makes logEvent drop the event.
     */
    private boolean isLoggedMilestone(String milestoneId) {
        switch(milestoneId) {
            // These are the only milestones we are logging. All others are not logged to firebase.
            case "MainTutorial1":
            case "D001_M002":
            case "D001_M010":
            case "D002_M010":
            case "D003_M005":
            case "D004_M005":
                return true;
        }

        return false;
    }

    /**
     * Returns true for the two Firebase messages, even when initialization throws, and false when
     * what is missing or has any other value.
     */
    @Override
    public boolean handle(Bundle messageData)
    {
        String what;

        if ( ( what = messageData.getString( "what" ) ) == null )
            return false;

        switch(what) {
            case "FIREBASE_ANALYTICS_INITIALIZE":
                try
                {
                    String userId = messageData.getString( "arg0" );
                    initializeWithUserId(userId);
                }
                catch ( Exception e )
                {
                    // The error is only logged; the message still counts as handled.
                    Log.e(logTag, "Firebase Analytics Initialize error");
                }
                return true;
            case "FIREBASE_ANALYTICS_LOG_EVENT":
                logEvent(messageData);
                return true;
        }

        return false;
    }

    private void logEvent(Bundle messageData) {
        String eventName = messageData.getString("arg0");

        // Events that arrive before attach find no Firebase instance and are dropped without a log
        // line.
        boolean sendEvent = (firebaseAnalytics != null);

        if (sendEvent){
            Bundle attributes = new Bundle();

            Log.d(logTag, "--- LOGGING EVENT " + eventName+ " ---");

            /**
             * Event name and attributes need to conform to Firebase snake casing convention
             */
            switch(eventName) {
                // Events logged without attributes
                case "D0_GRIND_CURRENCY_SINK":
                case "D1_GRIND_CURRENCY_SINK":
                case "TEAM_LEVEL_20_ACHIEVED":
                case "MISSION_LEVEL_7_1_ACHIEVED":
                case "D1_RETAINED":
                case "D3_RETAINED":
                    // Passing null in place of the empty Bundle sends the event with no
                    // parameters.
                    attributes = null;
                    break;
                // MISSIONS AND TUTORIALS
                case "MISSION_COMPLETE":
                case "TUTORIAL_COMPLETE":
                {
                    // Both cases share one path and differ only in the parameter key; for example
                    // MISSION_COMPLETE with arg1 "D001_M010" logs mission_name=D001_M010.
                    String attributeName = eventName.equals("MISSION_COMPLETE") ? "mission_name" : "tutorial_name";
                    String milestoneId = messageData.getString("arg1");
                    if (isLoggedMilestone(milestoneId)) {
                        attributes.putString(attributeName, milestoneId);
                    } else {
                        Log.d(logTag, "--- "+ eventName+ "_" + milestoneId + " EVENT NOT LOGGED ---");
                        return;
                    }
                    break;
                }
                case "FIRST_IN_APP_PURCHASE":
                case "IN_APP_PURCHASE":
                {
                    // FIRST_IN_APP_PURCHASE keeps its own name while IN_APP_PURCHASE is sent as
                    // purchase. arg1 must be a decimal string, so "4.99" becomes value 4.99 with
                    // currency USD.
                    if (!eventName.equals("FIRST_IN_APP_PURCHASE")) {
                        eventName = "purchase";
                    }
                    double price = Double.valueOf(messageData.getString("arg1"));
                    String bundleId = messageData.getString("arg2");
                    attributes.putString("currency", "USD");
                    attributes.putDouble("value", price);
                    attributes.putString("bundle_id", bundleId);
                    break;
                }

                /**
                 * AD_REVENUE
                 * arg1 = ad source
                 * arg2 = revenue
                 */
                case "AD_REVENUE":
                {
                    // Reported as the Firebase ad impression event.
                    String sourceName = messageData.getString("arg1");
                    double revenue = Double.valueOf(messageData.getString("arg2"));
                    attributes.putString("currency", "USD");
                    attributes.putDouble("value", revenue);
                    attributes.putString("ad_source", sourceName);

                    Log.d(logTag, "--- AD_NETWORK: "+sourceName+ ", REVENUE: "+ String.format("%f", revenue) +" ---");
                    // The rename comes after the parameters and the log line but before the dev
                    // prefix, so a dev build sends the constant's value with DEV_ in front.
                    eventName = FirebaseAnalytics.Event.AD_IMPRESSION;
                    break;
                }
                case "D0_HEROES_OWNED":
                case "D1_HEROES_OWNED":
                    // arg1 must parse as an int; "12" gives number_of_heroes_owned=12.
                    int numberOfHeroesOwned = Integer.parseInt(messageData.getString("arg1"));
                    attributes.putInt("number_of_heroes_owned", numberOfHeroesOwned);
                    break;
                case "D0_VIP_LEVEL":
                case "D1_VIP_LEVEL":
                    int vipLevel = Integer.parseInt(messageData.getString("arg1"));
                    attributes.putInt("vip_level", vipLevel);
                    break;
                default:
                    // We are not logging this event
                    Log.d(logTag, "--- "+ eventName+ " EVENT NOT LOGGED ---");
                    return;
            }

            // Applied after every rename, so IN_APP_PURCHASE on a dev server is logged as
            // DEV_purchase.
            if (!isProduction) {
                eventName = "DEV_" + eventName;
            }

            firebaseAnalytics.logEvent(eventName, attributes);
            Log.d(logTag, "--- LOGGED "+eventName+ " EVENT ---");
        }

    }

    /**
     * Stores the activity, registers this handler with it and gets the Firebase instance that
     * logEvent and initializeWithUserId depend on.
     */
    public void attach(HorqueActivity callingActivity) {
        activity = callingActivity;
        activity.registerHandler(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Only unregisters the handler; the activity and Firebase instance stay set.
     */
    public void detach()
    {
        activity.unregisterHandler( this );
    }
}
