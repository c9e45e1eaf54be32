package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The store and permission commands of HorqueSKUActivity, through HorqueActivity and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String COMPLETED = "SendNativeMessage COMMERCE_PURCHASE_COMPLETED ";
    private HorqueActivity activity;

    @Before
    public void start() {
        // Clear before the activity is built so its startup purchase queries find no purchases
        // left from an earlier test.
        TestPurchases.clear();
        FirebaseAnalytics.events.clear();
        activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset after setup so messages sent during startup do not break the exact-list assertions
        // below.
        ShadowNativeBindings.reset();
    }

    // The billing stand-in keeps seeded purchases across tests: leave the store empty for the next test class.
    @After
    public void leaveNoPurchases() {
        TestPurchases.clear();
    }

    /**
     * Returns the shadow's own list, not a snapshot, so it holds every call since the last reset
     * or clear.
     */
    private static List<String> send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowNativeBindings.calls;
    }

    /**
     * Counts only whole calls that begin with the prefix. For example, a COMPLETED line that
     * carries a token and JSON still counts once.
     */
    private static int count(String prefix) {
        int n = 0;
        for (String call : ShadowNativeBindings.calls)
            n += call.startsWith(prefix) ? 1 : 0;
        return n;
    }

    @Test
    public void productListComesOnceBothInventoriesArriveAndLeavesUnknownIdsOut() {
        // The number before the ids is how many ids follow. A request for one id alone yields no
        // completed list.
        send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems_small");
        assertEquals(0, count("SendNativeMessage COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED"));

        // Three ids follow the count of 3. The catalog has no nope_item, so it is dropped from the
        // list and does not fail the request.
        send("COMMERCE_PRODUCT_INFO_REQUEST", 3, "gems_large", "nope_item", "vip_subscription");
        assertEquals(1, count("SendNativeMessage COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED"));
        String list = ShadowNativeBindings.calls.get(ShadowNativeBindings.calls.size() - 1);
        assertTrue(list, list.contains("gems_large 4.99 USD") && list.contains("vip_subscription 4.99 USD"));
        assertFalse(list, list.contains("nope_item"));
    }

    @Test
    public void purchaseEndsUnpaidAndBeforeBillingIsReadyIsCanceledAsAnError() {
        assertEquals(Arrays.asList("SendNativeMessage COMMERCE_PURCHASE_CANCELED false false",
                        "SendNativeMessage ANALYTIC_EVENT iab_error type purchasing_cancelled response nope"),
                send("COMMERCE_PURCHASE", "gems_small", "Consumable"));

        // endConnection only clears the ready flag, so the same command now reports the cancel
        // with its first flag true.
        HorqueSKUActivity.getBillingClient(activity).endConnection();
        assertTrue(send("COMMERCE_PURCHASE", "gems_small", "Consumable")
                .contains("SendNativeMessage COMMERCE_PURCHASE_CANCELED true false"));
    }

    @Test
    public void consumingAnUnownedPurchaseReportsCode8() {
        assertEquals(Arrays.asList("SendNativeMessage ANALYTIC_EVENT iab_error type billing_consuming_error code 8"),
                send("COMMERCE_CONSUME_PURCHASE", "no-such-token"));
    }

    @Test
    public void aPaidPurchaseCompletesOnceAndWhenAcknowledgedOnlyAgainAsAnExistingInAppPurchase() throws Exception {
        // Both purchases are seeded unacknowledged before any query. The product request then
        // surfaces each of them exactly once.
        Purchase gems = TestPurchases.seed("gems_small", "inapp", false);
        Purchase vip = TestPurchases.seed("vip_subscription", "subs", false);
        send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "gems_small", "vip_subscription");
        // The in-app completion carries type, id, token, original JSON and signature, joined by
        // single spaces.
        assertEquals(1, count(COMPLETED + "inapp gems_small " + gems.getPurchaseToken() + " "
                + gems.getOriginalJson() + " " + gems.getSignature()));
        assertEquals(1, count(COMPLETED + "subs vip_subscription " + vip.getPurchaseToken()));
        // Only the first logged event is checked. It is the purchase event with the purchase token
        // as transaction id.
        Bundle logged = FirebaseAnalytics.events.get(0).second;
        assertEquals(Arrays.asList("purchase", "USD", 0.99, gems.getPurchaseToken()), Arrays.asList(FirebaseAnalytics.events.get(0).first,
                logged.getString("currency"), logged.getDouble("value"), logged.getString("transaction_id")));

        send("COMMERCE_ACKNOWLEDGE_PURCHASE", gems.getPurchaseToken());
        send("COMMERCE_ACKNOWLEDGE_PURCHASE", vip.getPurchaseToken());
        // Clear here so the counts below see only what the verify pass sends.
        ShadowNativeBindings.calls.clear();
        send("VERIFY_GOOGLE_BILLING");
        // After acknowledgment the in-app purchase is still reported once, while the subscription
        // is not reported at all.
        assertEquals(1, count(COMPLETED + "inapp gems_small"));
        assertEquals(0, count(COMPLETED + "subs"));
    }

    @Test
    public void permissionsAreCheckedForRealSettingsOpenAndEachDenialIsReported() {
        // Robolectric grants no runtime permission by default. Argument 1 is answered by the
        // coarse-location grant on the next line.
        assertEquals(Arrays.asList("PostNativeResult false"), send("GGS_HAS_PERMISSION", 1));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(send("GGS_HAS_PERMISSION", 1).contains("PostNativeResult true"));

        send("GOTO_SETTINGS");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        ShadowNativeBindings.calls.clear();
        // The three results hold three denials across two callbacks (two for code 200, one for
        // 202). Exactly two rejections are expected, so the report comes once per callback, not
        // once per denied permission.
        activity.onRequestPermissionsResult(200,
                new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(202, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("SendNativeMessage PERMISSION_REJECTED", "SendNativeMessage PERMISSION_REJECTED"),
                ShadowNativeBindings.calls);
    }
}
