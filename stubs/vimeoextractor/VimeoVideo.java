/*
 * Replacement for the vimeoextractor library's video (not served here): its streams, quality to
 * URL, e.g. "720p" to the MP4's address.
 */
package vimeoextractor;

import java.util.Map;

/**
 * This stub holds only the streams map, unlike the library's video, which also carries the title
 * and thumbnails.
 */
public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
