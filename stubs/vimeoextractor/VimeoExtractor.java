/*
 * Small working replacement for the vimeoextractor library (not served here). It fetches
 * GET <server>/video/<id>/config with the referrer, reads request.files.progressive[] into the
 * video's quality -> URL streams, and calls onSuccess, or onFailure on any error, from a
 * background thread. The server is a setting of its own, https://player.vimeo.com by default.
 */
package vimeoextractor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VimeoExtractor {
    private static final VimeoExtractor instance = new VimeoExtractor();
    private String server = "https://player.vimeo.com";

    public static VimeoExtractor getInstance() {
        return instance;
    }

    /** Points the extractor at another server, e.g. "http://127.0.0.1:8080". */
    public void setServer(String server) {
        this.server = server;
    }

    public void fetchVideoWithIdentifier(final String identifier, final String referrer, final OnVimeoExtractionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> streams = new HashMap<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/video/" + identifier + "/config").openConnection();
                    connection.setRequestProperty("Referer", referrer);
                    String body;
                    try (InputStream in = connection.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    JSONArray progressive = new JSONObject(body).getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                    for (int i = 0; i < progressive.length(); i++) {
                        JSONObject stream = progressive.getJSONObject(i);
                        streams.put(stream.getString("quality"), stream.getString("url"));
                    }
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                }
                listener.onSuccess(new VimeoVideo(streams));
            }
        }).start();
    }
}
