/*
 * Stand-in for Google Play billing (com.android.billingclient), a store service that is absent
 * here: only the members VideoListActivity uses. See BillingClient.
 */
package com.android.billingclient.api;

/** A product the store stand-in offers: any product id that is asked for. */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}
