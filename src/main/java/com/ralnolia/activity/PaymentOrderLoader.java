/*
 * Handles the reply to the booking submission that follows a successful payment. When status is
 * true, it stores order_id on the activity and, if a connection is available, calls
 * confirmPayment, which reads that orderId, so the assignment must come first. Any other reply
 * does nothing beyond the progress view being toggled by onStart and onStop.
 */
package com.ralnolia.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralnolia.utils.Constants;
import com.ralnolia.utils.OnAsyncLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrderLoader implements OnAsyncLoader {

    private final PersonCoursesActivity activity;

    public PaymentOrderLoader(PersonCoursesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        activity.progressLoader.setVisibility(View.GONE);
    }

    @Override
    public void onResult(String strResult) {

        try {
            JSONObject jsonObject = new JSONObject(strResult);
            if (jsonObject.has("status") && jsonObject.getBoolean("status")) {

                // getString throws JSONException when order_id is absent, so a true status without
                // it neither sets orderId nor confirms.
                Log.v("XX", "order_id: " + jsonObject.getString("order_id"));
                activity.orderId = "" + jsonObject.getString("order_id");

                if (Constants.isInternetAvailable(activity)) {
                    activity.confirmPayment();
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
