/*
 * Runs one form POST per instance on a background thread through AsyncTask. onStart runs before
 * the request; onResult and then onStop run on the main thread afterward, and onStop runs even
 * when onResult throws JSONException. serverUrl swaps the URL's host when a server preference is
 * set.
 */
package com.ralnolia.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Posts the params form-encoded to the URL as soon as it is constructed and hands the body to the
 * loader. A failed request gives onResult an empty string.
 */
public class JSONHelper extends AsyncTask<Void, Void, String> {
    private final String url;
    private final HashMap<String, String> params;
    private final OnAsyncLoader loader;

    public JSONHelper(Context context, String url, HashMap<String, String> params, OnAsyncLoader loader) {
        this.url = serverUrl(context, url);
        this.params = params;
        this.loader = loader;
        // Starting from the constructor means each instance runs exactly once and must be built on
        // the main thread, as AsyncTask.execute requires.
        execute();
    }

    /**
     * Replaces the scheme and host of the URL with the server stored under Constants.serverKey,
     * when one is set.
     */
    public static String serverUrl(Context context, String url) {
        String server = PrefUtils.getStringPref(Constants.serverKey, context);
        if (server.isEmpty()) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    @Override
    protected void onPreExecute() {
        loader.onStart();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // A null value is sent as an empty field; with username a b the form reads
                    // username=a+b, and pairs follow the HashMap's iteration order.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading each give up after 15 seconds, which ends in the catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For a status of 400 or above getInputStream throws, so such a reply also yields the
            // empty string.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, including a malformed URL or a timeout, returns the empty string that
            // onResult then receives.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            loader.onResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loader.onStop();
    }
}
