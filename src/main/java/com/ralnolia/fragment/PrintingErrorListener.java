package com.ralnolia.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
     * Error Listener to be notified when the image request fails.
     * It prints the error to the logs.
     */
public class PrintingErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only prints the error; nothing is reset or shown to the user.
        error.printStackTrace();
    }
}
