package com.ralnolia.adapter;

import android.graphics.Bitmap;

import com.android.volley.Response;

public class VideoListAdapter$MyAsync$1 implements Response.Listener<Bitmap> {
    public final VideoListAdapter.MyAsync asyncTask;

    public VideoListAdapter$MyAsync$1(VideoListAdapter.MyAsync async) {
        super();
        this.asyncTask = async;
    }

    /**
     * Any exception from setImageBitmap is printed and dropped, so it does not escape Volley's
     * response delivery.
     */
    @Override
    public void onResponse(Bitmap bitmap) {
        try {
            this.asyncTask.imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
