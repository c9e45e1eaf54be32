/*
 * Builds a Firebase Analytics parameter Bundle, either for a store purchase or for a caller-named
 * subscription event. Both kinds go through one private sender, which takes the FirebaseAnalytics
 * instance from the running HorqueActivity.
 */
package app.analytics;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privera.android.horque.HorqueActivity;

/**
 * Sends store purchases and subscriptions to Firebase Analytics. Nothing is sent while no activity
 * is running.
 */
public class Analytics {
    public static void logPurchase(String currency, double price, Purchase purchase) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        // The billing purchase token is what Firebase receives as the transaction id.
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getPurchaseToken());
        logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }

    /**
     * Both pairs are stored as strings; if key1 equals key2, value2 replaces value1 in the Bundle.
     */
    public static void logSubscription(String event, String key1, String value1, String key2, String value2) {
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        logEvent(event, params);
    }

    private static void logEvent(String event, Bundle params) {
        HorqueActivity activity = HorqueActivity.getInstance();
        if (activity != null) {
            FirebaseAnalytics.getInstance(activity).logEvent(event, params);
        }
    }
}
