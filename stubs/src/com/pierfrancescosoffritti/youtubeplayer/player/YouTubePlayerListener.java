// Stand-in for the embedded YouTube player library (no registry serves it): see YouTubePlayerView.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.support.annotation.NonNull;

/** States given to onStateChange: 0 ended, 1 playing, 2 paused. */
public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);

    void onPlaybackQualityChange(@NonNull String playbackQuality);

    void onPlaybackRateChange(@NonNull String playbackRate);

    void onError(int error);

    void onApiChange();

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);

    void onVideoLoadedFraction(float loadedFraction);

    void onVideoId(@NonNull String videoId);
}
