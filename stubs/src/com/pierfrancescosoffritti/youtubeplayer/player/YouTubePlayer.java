// Stand-in for the embedded YouTube player library (no registry serves it). It plays no video:
// it keeps the player state that the app relies on, on the main looper. A loaded video reports its
// id and "playing", then its position once a second, and "ended" after LENGTH_SECONDS.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private static final int ENDED = 0, PLAYING = 1, PAUSED = 2;
    /** The length every video is given, in seconds. */
    static final int LENGTH_SECONDS = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private String videoId;
    private float second;
    private int state = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second = Math.min(second + 1, LENGTH_SECONDS);
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onCurrentSecond(second);
            if (second >= LENGTH_SECONDS) setState(ENDED);
            else handler.postDelayed(this, 1000);
        }
    };

    public void addListener(final YouTubePlayerListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onReady();
            }
        });
    }

    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        second = Math.max(0, Math.min(startSeconds, LENGTH_SECONDS - 1));
        for (YouTubePlayerListener l : new ArrayList<>(listeners)) {
            l.onVideoId(videoId);
            l.onVideoDuration(LENGTH_SECONDS);
        }
        setState(PLAYING);
    }

    public void play() {
        if (videoId != null && state != PLAYING) {
            if (state == ENDED) second = 0;
            report(PLAYING);
        }
    }

    public void pause() {
        if (state == PLAYING) report(PAUSED);
    }

    /** As the real player does, a play or pause is reported later on the main looper, not inside the call. */
    private void report(final int newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(newState);
            }
        });
    }


    void release() {
        handler.removeCallbacks(tick);
        listeners.clear();
        state = -1;
    }

    private void setState(int newState) {
        state = newState;
        handler.removeCallbacks(tick);
        if (newState == PLAYING) handler.postDelayed(tick, 1000);
        for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onStateChange(newState);
    }
}
