/*
 * Plays a video whose address arrives in the "video_id" intent extra, choosing one of three paths
 * from the text of that address. Addresses containing player.vimeo.com go through VimeoExtractor,
 * which returns stream URLs that are then loaded into the WebView. Addresses containing
 * youtube.com have their id taken out by Utility.getVideoId and are played in the
 * YouTubePlayerView. Any other address is opened directly in the WebView. Each path shows one of
 * the two views and hides the other, and a missing extra leaves both as inflated with nothing
 * loaded.
 */
package com.ralnolia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.ralnolia.R;
import com.ralnolia.utils.Utility;

import java.util.Map;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class VideoPlayActivity extends AppCompatActivity {
    /**
     * Both views come from the layout, so they are null until Initialization has run after
     * setContentView.
     */
    public WebView webView;
    public YouTubePlayerView youtubePlayerView;

    /**
     * Reads the extra once and routes it; only the first branch whose host text matches is taken.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void Initialization() {
        webView = findViewById(R.id.webView);
        youtubePlayerView = findViewById(R.id.youtube_player_view);

        String url = getIntent().getStringExtra("video_id");
        if (url != null) {
            // The Vimeo check comes first, so an address containing both host strings takes the
            // Vimeo path.
            if (url.contains("player.vimeo.com")) {
                webView.setVisibility(View.VISIBLE);
                youtubePlayerView.setVisibility(View.GONE);
                int length = url.length();
                // The Vimeo video id is taken as the last nine characters of the URL
                String vimeoId = url.substring(length - 9);
                // The id and the referrer string are passed together, and the outcome arrives in
                // exactly one of the two listener methods below.
                VimeoExtractor.getInstance().fetchVideoWithIdentifier(vimeoId, "https://www.video-referrer.example", new OnVimeoExtractionListener() {
                    @Override
                    public void onSuccess(VimeoVideo video) {
                        Map<String,String> streams = video.getStreams();
                        // The 720p stream is preferred; without one, any other returned stream is
                        // used.
                        final String streamUrl = streams.containsKey("720p") || streams.isEmpty() ? streams.get("720p") : streams.values().iterator().next();
                        // Loading is posted to the WebView so it runs on the UI thread whatever
                        // thread the listener is called on; for example, streams {"540p": a} with
                        // no 720p entry load a.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(streamUrl);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Failures are logged and a short Toast is posted to the UI thread,
                        // leaving the WebView empty.
                        Log.d("xxx", "" + throwable);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoPlayActivity.this, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else if (url.contains("youtube.com")) {
                String id = Utility.getVideoId(url);
                webView.setVisibility(View.GONE);
                youtubePlayerView.setVisibility(View.VISIBLE);
                // Registering the view as a lifecycle observer lets the player follow this
                // activity's lifecycle.
                getLifecycle().addObserver(youtubePlayerView);
                // The player object arrives through the initialize callback, but the video is
                // loaded only once onReady fires, starting at 0 seconds with the player's YouTube
                // button hidden.
                youtubePlayerView.initialize(youTubePlayer -> youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        youTubePlayer.loadVideo(id, 0.0f);
                        youtubePlayerView.getPlayerUIController().showYouTubeButton(false);
                    }
                }), true);

            } else {
                webView.setVisibility(View.VISIBLE);
                youtubePlayerView.setVisibility(View.GONE);
                // JavaScript, app cache, DOM storage and plugins are switched on only in this
                // general branch; the Vimeo branch loads its stream with the WebView's default
                // settings.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.loadUrl("" + getIntent().getStringExtra("video_id"));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and Initialization must follow
        // the layout because it looks views up by id.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_play);
        Initialization();
    }
}
