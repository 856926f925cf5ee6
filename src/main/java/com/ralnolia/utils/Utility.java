/*
 * Extracts a URL's "v" query parameter through Android's Uri parser, giving null when it is
 * absent.
 */
package com.ralnolia.utils;

import android.net.Uri;

public class Utility {
    /**
     * The v= parameter of a youtube.com watch URL, e.g. "abc" for
     * https://www.youtube.com/watch?v=abc&t=5.
     */
    public static String getVideoId(String url) {
        return Uri.parse(url).getQueryParameter("v");
    }
}
