/*
 * Stand-in for the YouTube extractor's video details (vn.goplay.ytbextractor.VideoMeta); the app reads
 * none of them.
 */
package vn.goplay.ytbextractor;

public class VideoMeta {

    VideoMeta() {
    }
}
