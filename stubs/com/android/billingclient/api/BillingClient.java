/*
 * Stand-in for Google Play billing's client (com.android.billingclient), a store service that is
 * absent here. It connects and lists any product asked for, but takes no money: a billing flow
 * ends unpaid (USER_CANCELED, no purchase) unless a test's own call to approveNextPurchase has
 * approved the next one, which then comes back PURCHASED and not yet acknowledged.
 * Acknowledging answers OK.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static boolean nextPurchaseApproved = false;
    private static int purchaseCount = 0;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next billing flow ends in a purchase. */
    public static void approveNextPurchase() {
        nextPurchaseApproved = true;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes at once with OK on the calling thread, whereas the library reports it
        // later, once it has bound to the Play Store.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchaseApproved) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "No payment was made");
            // The listener hears the outcome before launchBillingFlow returns, whereas the library
            // only reports the launch here and sends the purchase result to the listener later.
            listener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        nextPurchaseApproved = false;
        purchaseCount++;
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        listener.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("GPA.STANDIN-" + purchaseCount, params.skuDetails.sku + "-token-" + purchaseCount)));
        return ok;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }
}
