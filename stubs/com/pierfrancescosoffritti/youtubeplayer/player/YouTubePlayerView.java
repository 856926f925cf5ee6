/*
 * Stand-in for the android-youtube-player library's view (not served here). A player is a
 * renderer, so this is a plain view that plays nothing: initialize hands its listener a player at
 * once, the player calls onReady as soon as a listener is added, and loading a video shows its id.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

public class YouTubePlayerView extends TextView implements LifecycleObserver {
    private final PlayerUIController playerUIController = new PlayerUIController();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public interface YouTubePlayerInitListener {
        void onInitSuccess(YouTubePlayer youTubePlayer);
    }

    public class YouTubePlayer {
        public void addListener(AbstractYouTubePlayerListener listener) {
            listener.onReady();
        }

        public void loadVideo(String videoId, float startSeconds) {
            // startSeconds is ignored in this stub, while the library's player begins playback at
            // that second.
            setText("YouTube video " + videoId);
        }
    }

    public static class PlayerUIController {
        public boolean youTubeButtonShown = true;

        public void showYouTubeButton(boolean show) {
            youTubeButtonShown = show;
        }
    }

    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        // handleNetworkEvents is ignored in this stub; in the library, true makes the view watch
        // connectivity and retry loading.
        listener.onInitSuccess(new YouTubePlayer());
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }
}
