// Stand-in for the Google Play Billing client (not the real library): the pending-purchase setting (the stand-in keeps
// no pending purchases, so it carries nothing).
package com.android.billingclient.api;

public class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
