package com.ralnolia.fragment;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * Volley bitmap listener; the response bitmap is never used.
 */
public class BitmapResponseListener implements Response.Listener<Bitmap> {

    @Override
    public void onResponse(Bitmap response) {
        try {
            // Always fails with a NullPointerException, which is only printed.
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
