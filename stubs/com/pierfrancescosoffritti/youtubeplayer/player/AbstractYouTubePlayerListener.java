/*
 * Stand-in for the android-youtube-player library's listener base class (not served here): the
 * one callback VideoPlayActivity overrides.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }
}
