// Stand-in for the Google Play Billing client (not the real library): one catalog product. An in-app product has a
// one-time offer; a subscription has one offer with one pricing phase. Price and offer token are
// derived from the catalog line.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stub product. Each subscription gets exactly one offer with one pricing phase at the product's
 * single price, while Play Billing can return several offers and phases, such as a free trial.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    ProductDetails(String productId, String productType, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.SkuType.INAPP) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productType.equals(BillingClient.SkuType.SUBS) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    // "0.99 USD" for 990000 micros in USD.
    private String formattedPrice() {
        // The result always has two decimals and then the currency code, so 100000000 micros in
        // JPY reads "100.00 JPY". Play Billing returns the store's localized price string instead.
        return String.format(Locale.US, "%.2f %s", priceAmountMicros / 1000000.0, priceCurrencyCode);
    }

    private String offerToken() {
        return productId + "-offer";
    }

    public class OneTimePurchaseOfferDetails {
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice();
        }

        public String getOfferToken() {
            return offerToken();
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            return offerToken();
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice();
        }
    }
}
