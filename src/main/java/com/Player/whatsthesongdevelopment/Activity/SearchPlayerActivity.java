/*
 * The screen takes the chosen video and the result list from its intent, starts the embedded
 * YouTube player, and loads the current video at song_time once the player reports ready. The
 * player's callbacks then drive the screen: state codes set the play/pause icon and move to the
 * next result, and each new second is stored in song_time. Next, previous and the end of a video
 * all go through playPosition, which restarts at second 0. Picture-in-picture, and back while
 * playing, pause the video, get overlay permission if needed, then start the floating-window
 * service with the current state and finish.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.YtVideo;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the YouTube search results that SearchActivity hands over, from the tapped one, and hands
 * the playing video to FloatingWindowSearch. FloatingWindowSearch's expand opens this screen again
 * with "is_floating" and "song_time", so playback goes on at the same video and second.
 */
public class SearchPlayerActivity extends AppCompatActivity {
    private YouTubePlayerView playerView;
    /**
     * Stays null until onReady fires, so any use before then must be guarded, as the tv_pip
     * listener does.
     */
    private YouTubePlayer player;
    private TextView tv_play_pause, tv_song_name, tv_song_artist, tv_close, tv_pip, tv_next, tv_previous;
    private List<YtVideo> videoList = new ArrayList<>();
    /**
     * songId is the YouTube video id. song_time is the position in seconds as text, as written by
     * onCurrentSecond.
     */
    private String songId = "", songName = "", songImage = "", songArtist = "", songArtistImage = "", song_time = "0";
    /**
     * player_state holds the last code from onStateChange (1 playing, 2 paused, 0 ended). It
     * starts at 0, so play/pause taps do nothing before the first state arrives.
     */
    private int player_state = 0, songPosition = 0;
    /**
     * onActivityResult matches this code to know the return came from the overlay settings screen.
     */
    public static final int Overlay_REQUEST_CODE = 252;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        // Stops a floating window left running from an earlier hand-off, so only this screen's
        // player plays.
        stopService(new Intent(SearchPlayerActivity.this, FloatingWindowSearch.class));
        tv_song_name = findViewById(R.id.tv_song_name);
        tv_song_artist = findViewById(R.id.tv_song_artist);
        tv_pip = findViewById(R.id.tv_pip);
        tv_close = findViewById(R.id.tv_close);
        tv_play_pause = findViewById(R.id.tv_play_pause);
        tv_next = findViewById(R.id.tv_next);
        tv_previous = findViewById(R.id.tv_previous);

        // The extras and "song_list" must be present; a missing bundle or list makes the lines
        // below throw a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        songId = bundle.getString("songId");
        songName = bundle.getString("Song_name");
        songImage = bundle.getString("Song_image");
        songArtist = bundle.getString("Song_Artist");
        songArtistImage = bundle.getString("Song_Artist_image");
        songPosition = bundle.getInt("songPosition");
        videoList = bundle.getParcelableArrayList("song_list");
        // SearchActivity always sends position 0, so the tapped video is looked up in the list.
        for (int i = 0; i < videoList.size(); i++)
            if (videoList.get(i).getId().equals(songId)) songPosition = i;
        // A launch from the floating window goes on at the second it reached.
        if (bundle.getBoolean("is_floating"))
            song_time = bundle.getString("song_time");

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.release();
                finish();
            }
        });

        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state 1 pauses and only state 2 plays. In any other state (ended,
                // buffering, not ready) the tap is ignored, which also keeps a null player from
                // being touched.
                if (player_state == 1)
                    player.pause();
                if (player_state == 2)
                    player.play();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with 5 results at position 4, 5 is not greater than 5, so the toast
                // shows instead of moving on.
                if (videoList.size() > songPosition + 1)
                    playPosition(songPosition + 1);
                else
                    Utils.showToast(SearchPlayerActivity.this, "Last song in list");
            }
        });

        tv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songPosition != 0)
                    playPosition(songPosition - 1);
                else
                    Utils.showToast(SearchPlayerActivity.this, "First song in list");
            }
        });

        tv_pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before onReady the player is null, so a tap then skips the pause and goes
                // straight to the permission check.
                if (player != null)
                    player.pause();
                checkDrawOverlayPermission();
            }
        });

        initYoutubePlayerView();
    }

    /**
     * Copies the video at pos into the current-song fields and plays it from second 0; pos must
     * lie inside videoList. The thumbnail also serves as the artist image, because YtVideo has no
     * separate one.
     */
    private void playPosition(int pos) {
        YtVideo video = videoList.get(pos);
        songPosition = pos;
        song_time = "0";
        songId = video.getId();
        songName = video.getTitle();
        songImage = video.getThumbnails();
        songArtist = video.getChannel();
        songArtistImage = video.getThumbnails();
        playVideo();
    }

    private void playVideo() {
        tv_song_name.setText(songName);
        tv_song_artist.setText(songArtist);
        // song_time is a float as text, such as "42.5" from onCurrentSecond or the value passed by
        // the floating window, so it is parsed back into the start second. Text that is not a
        // number throws NumberFormatException.
        player.loadVideo(songId, Float.parseFloat(song_time));
    }

    private void initYoutubePlayerView() {
        playerView = findViewById(R.id.youtube_player_view);
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new YouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // player is set here rather than in onInitSuccess, so a non-null player is
                        // always one that can load videos.
                        player = youTubePlayer;
                        playVideo();
                    }

                    @Override
                    public void onStateChange(int state) {
                        // The state is stored first, so the play/pause listener and onBackPressed
                        // always see the latest value.
                        player_state = state;
                        if (state == 1)
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                        if (state == 2)
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_play));
                        // On end the next result plays, if there is one.
                        if (state == 0 && videoList.size() > songPosition + 1)
                            playPosition(songPosition + 1);
                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull String playbackQuality) {
                    }

                    @Override
                    public void onPlaybackRateChange(@NonNull String playbackRate) {
                    }

                    @Override
                    public void onError(int error) {
                        // Errors are only logged: the player stays on the failed video and nothing
                        // moves on.
                        Log.e("Youtube Error", String.valueOf(error));
                    }

                    @Override
                    public void onApiChange() {
                    }

                    @Override
                    public void onCurrentSecond(float second) {
                        // Kept current while playback runs, so openFloatingWindow hands over the
                        // latest second; for example 12.75f becomes "12.75".
                        song_time = String.valueOf(second);
                    }

                    @Override
                    public void onVideoDuration(float duration) {
                    }

                    @Override
                    public void onVideoLoadedFraction(float loadedFraction) {
                    }

                    @Override
                    public void onVideoId(@NonNull String videoId) {
                    }
                });
            }
        }, true);
    }

    @Override
    public void onBackPressed() {
        // A playing video moves to the floating window; otherwise the screen closes.
        if (player_state == 1) {
            // The video is paused before the hand-off so the floating window can pick up from
            // song_time.
            player.pause();
            checkDrawOverlayPermission();
        } else
            super.onBackPressed();
    }

    public void checkDrawOverlayPermission() {
        // Before Android 6 (M) drawing overlays needs no runtime grant, so the window opens at
        // once. From M on, a missing grant sends the user to this app's overlay settings, and the
        // answer comes back in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, Overlay_REQUEST_CODE);
        } else
            openFloatingWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; the permission itself is checked again. If the user refused,
        // nothing happens and this screen stays open.
        if (requestCode == Overlay_REQUEST_CODE
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)))
            openFloatingWindow();
    }

    /**
     * Hands the playing video, its second, position and the list to FloatingWindowSearch, then
     * closes this screen.
     */
    private void openFloatingWindow() {
        Intent i = new Intent(SearchPlayerActivity.this, FloatingWindowSearch.class);
        // song_url and songId both carry the YouTube video id.
        i.putExtra("is_song", true);
        i.putExtra("song_url", songId);
        i.putExtra("songId", songId);
        i.putExtra("songName", songName);
        i.putExtra("Song_image", songImage);
        i.putExtra("song_time", song_time);
        i.putExtra("songPosition", songPosition);
        i.putExtra("Song_Artist", songArtist);
        i.putExtra("Song_Artist_image", songArtistImage);
        // The cast holds because videoList came from getParcelableArrayList and YtVideo is
        // Parcelable.
        i.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
        startService(i);
        // finish runs right after startService, so this screen's onDestroy releases its player
        // while the service takes over playback.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.release();
    }
}
