/*
 * Receives the lifecycle of one asynchronous request; onResult may throw JSONException, so an
 * implementation can parse the body without catching.
 */
package com.ralnolia.utils;

import org.json.JSONException;

/**
 * Callbacks of one JSONHelper request, all on the main thread: onStart, then onResult with the
 * body ("" when the request failed), then onStop.
 */
public interface OnAsyncLoader {
    void onStart();

    void onStop();

    void onResult(String result) throws JSONException;
}
