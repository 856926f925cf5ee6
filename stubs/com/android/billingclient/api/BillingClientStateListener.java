/*
 * Stand-in for Google Play billing (com.android.billingclient), a store service that is absent
 * here: only the members VideoListActivity uses. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
