/*
 * Stand-in for Google Play billing (com.android.billingclient), a store service that is absent
 * here: only the members VideoListActivity uses. See BillingClient.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The token is ignored in this stub, while the library's params carry it to
         * acknowledgePurchase.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
