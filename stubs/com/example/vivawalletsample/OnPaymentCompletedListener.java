/*
 * Stand-in for the Viva Wallet payment sample's listener (not served here): the one callback the
 * app implements.
 */
package com.example.vivawalletsample;

public interface OnPaymentCompletedListener {
    void onPaymentSuccess();
}
