/*
 * Stand-in for Google Play billing (com.android.billingclient), a store service that is absent
 * here: only the members VideoListActivity uses. See BillingClient.
 */
package com.android.billingclient.api;

/** A purchase the stand-in hands back once a test has approved it: bought, not yet acknowledged. */
public class Purchase {
    private final String orderId;
    private final String purchaseToken;

    Purchase(String orderId, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        // This is fixed at false here, even after acknowledging, while the library reads the flag
        // from the purchase's data.
        return false;
    }
}
