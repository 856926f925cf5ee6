/*
 * Exercises VideoPlayActivity and WebViewScreen under Robolectric against the LocalServer that the
 * rule supplies to each test. Before each test the Vimeo extractor is pointed at that server, so a
 * Vimeo URL's config is whatever body the test has set with server.answer. Each test builds the
 * activity with a URL in its "video_id" extra and checks which view took the URL: the WebView,
 * through its shadow's last loaded URL, or the YouTube player view, through its visibility and
 * text. Vimeo cases are checked through waitFor conditions, while YouTube and other URLs are
 * checked straight after setup.
 */
package com.ralnolia;

import static com.ralnolia.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralnolia.activity.VideoPlayActivity;
import com.ralnolia.activity.WebViewScreen;
import com.ralnolia.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vimeoextractor.VimeoExtractor;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        // JUnit applies the rule around @Before methods, so the server is already running here and
        // every Vimeo config request in the test goes to it rather than to the network.
        VimeoExtractor.getInstance().setServer(server.url());
    }


    private VideoPlayActivity play(String url) {
        // The URL goes in the "video_id" extra, and the activity's choice of player is judged from
        // that extra alone.
        Intent intent = new Intent(LocalServer.context(), VideoPlayActivity.class).putExtra("video_id", url);
        // setup() takes the activity through create, start and resume, so whatever it begins in
        // onCreate has started by the time it is returned.
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    @Test
    public void aVimeoUrlPlaysThe720pStreamInTheWebView() {
        // 360p is listed before 720p, so a 720p load shows that the stream is picked by its
        // quality and not by its place in the list.
        server.answer("config", "{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"http://127.0.0.1/v/360.mp4\"},{\"quality\":\"720p\",\"url\":\"http://127.0.0.1/v/720.mp4\"}]}}}");
        VideoPlayActivity activity = play("https://player.vimeo.com/video/123456789");
        waitFor(() -> "http://127.0.0.1/v/720.mp4".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        assertEquals(View.GONE, activity.youtubePlayerView.getVisibility());
    }

    @Test
    public void aVimeoVideoWithout720pPlaysAnotherStreamAndAFailedOneSaysSo() {
        server.answer("config", "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"360p\",\"url\":\"http://127.0.0.1/v/360.mp4\"}]}}}");
        VideoPlayActivity activity = play("https://player.vimeo.com/video/123456789");
        waitFor(() -> "http://127.0.0.1/v/360.mp4".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        // With a null config answer the next Vimeo lookup is expected to fail, and the activity is
        // expected to show its error toast instead of loading anything.
        server.answer("config", (String) null);
        play("https://player.vimeo.com/video/987654321");
        waitFor(() -> "Something went wrong try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aYouTubeUrlLoadsItsIdInThePlayer() {
        // Only abc123, the value of v, is expected as the id; the "&t=4" after it must be cut off.
        VideoPlayActivity activity = play("https://www.youtube.com/watch?v=abc123&t=4");
        assertEquals(View.VISIBLE, activity.youtubePlayerView.getVisibility());
        // The player view here sets its text to "YouTube video " plus the id it was asked to load,
        // so this reads back the id that was passed on.
        assertEquals("YouTube video abc123", activity.youtubePlayerView.getText().toString());
        assertEquals(View.GONE, activity.webView.getVisibility());
    }

    @Test
    public void anyOtherUrlLoadsInTheWebView() {
        VideoPlayActivity activity = play("https://videos.example/ethics.mp4");
        // No waitFor here: a URL that is neither Vimeo nor YouTube is expected to be loaded by the
        // time setup() returns.
        assertEquals("https://videos.example/ethics.mp4", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void webViewScreenLoadsThePageForEachIsFor() {
        for (String isFor : new String[]{Constants.termsAndConditions, Constants.privacyPolicy}) {
            Intent intent = new Intent(LocalServer.context(), WebViewScreen.class).putExtra("isFor", isFor);
            WebViewScreen screen = Robolectric.buildActivity(WebViewScreen.class, intent).setup().get();
            // Each page is expected at the test server's address, then "/", then the isFor value,
            // so WebViewScreen has to build its URL from the same server address.
            assertEquals(server.url() + "/" + isFor, shadowOf(screen.webView).getLastLoadedUrl());
        }
    }
}
