package com.ralnolia.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VideoListAdapter$MyAsync$2 implements Response.ErrorListener {
    public VideoListAdapter$MyAsync$2(VideoListAdapter.MyAsync async) {
        super();
    }

    /**
     * Failures are only logged; the image view keeps whatever it already showed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
