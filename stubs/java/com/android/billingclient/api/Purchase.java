// Stand-in for the Google Play Billing client (not the real library): a purchase the store owns. Its constructor
// is package-private: only test code creates one (TestPurchases under src/test), so the app can
// never come by a paid purchase on its own.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final String productId;
    final String type;
    private final int purchaseState;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;
    boolean acknowledged;

    Purchase(String productId, String type, int purchaseState, String purchaseToken, String originalJson,
            String signature, boolean acknowledged) {
        this.productId = productId;
        this.type = type;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(productId);
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
