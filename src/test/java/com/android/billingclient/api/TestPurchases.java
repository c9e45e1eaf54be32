// Test-only seeding of the billing stand-in's store: the one way to own a paid purchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class TestPurchases {
    private static int next;

    /** Adds a paid purchase (state 1) of productId, of type "inapp" or "subs", to the store. */
    public static Purchase seed(String productId, String type, boolean acknowledged) throws JSONException {
        String token = productId + "-token-" + (++next);
        String json = new JSONObject()
                .put("productId", productId)
                .put("purchaseToken", token)
                .put("purchaseState", 1)
                .put("acknowledged", acknowledged)
                .toString();
        Purchase purchase = new Purchase(productId, type, 1, token, json, "signature-" + token, acknowledged);
        BillingClient.owned.put(token, purchase);
        return purchase;
    }

    /** Empties the store (it is static, so it outlives a test). */
    public static void clear() {
        BillingClient.owned.clear();
    }
}
