/*
 * Gathers the string keys that LoginScreen writes and that MockExamMenuScreen and JSONHelper read,
 * so writer and reader share one key, plus a network check.
 */
package com.ralnolia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Preference keys, intent extra keys and the connectivity check shared by every screen.
 */
public class Constants {
    public static final String userIdKey = "user_id";
    public static final String userNameKey = "user_name";
    public static final String passwordKey = "password";
    /**
     * Intent extra key under which MockExamMenuScreen passes the tapped exam's id to ResultScreen.
     */
    public static final String quizId = "quiz_id";
    /** Values of WebViewScreen's "isFor" extra; each is also the page's path on the web service. */
    public static final String termsAndConditions = "terms";
    public static final String privacyPolicy = "privacy";
    /** Preference holding the web service's scheme and host, e.g. "http://127.0.0.1:8080". */
    public static final String serverKey = "server";

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both give false.
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        // Connecting counts as available, so a request may start before the link can carry data.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
