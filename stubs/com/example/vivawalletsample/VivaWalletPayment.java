/*
 * Stand-in for the Viva Wallet payment flow, a payment service that is absent here. No payment is
 * ever taken: a booking stays unpaid, with no callback, unless a test's own call to
 * approveNextPayment has approved the next one, which then reports success.
 */
package com.example.vivawalletsample;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class VivaWalletPayment {
    private static boolean nextPaymentApproved = false;

    /** For tests only: the next payment flow succeeds. */
    public static void approveNextPayment() {
        nextPaymentApproved = true;
    }

    public static void initPaymentFlow(FragmentManager fragmentManager, double amountInPence, String customerName,
                                       ArrayList<String> tags, ProgressDialog progressDialog,
                                       OnPaymentCompletedListener listener) {
        if (nextPaymentApproved) {
            nextPaymentApproved = false;
            listener.onPaymentSuccess();
        }
    }
}
