/*
 * Runs as a started service that shows a YouTube player in a system overlay window, which switches
 * between a full-screen view with a song list and controls and a small draggable window.
 * onStartCommand acts on the intent extras: "is_song" inflates a new overlay through
 * allAboutLayout and adds it full-size with moveView, "is_paused" shrinks or restores the window,
 * and any other start appends "song_list" entries to videoList. The player field is set only once
 * the player reports ready. After that, playVideo loads ids taken from the part of each song URL
 * after "=", and when a video ends nextSong picks the first list entry not yet in playedVideos.
 * The current song lives in shared fields (song_url, songId, songName, songImage, songPosition,
 * song_time), which every navigation path updates before it calls playVideo. While the service
 * lives, a local "ping" broadcast is answered with "pong".
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.SongsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Service rather than an Activity, so all of its UI is the view it adds through WindowManager,
 * and adding overlay windows needs the draw-over-other-apps permission.
 */
public class MusicPlayerActivity_2 extends Service {

    /**
     * Set to the service itself in onCreate, and used for display metrics and layout inflation.
     */
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Layout params of the overlay as currently shown. Each resize builds a new object, and the
     * drag listener changes its x and y in place, so a drag position lasts only until the next
     * resize.
     */
    WindowManager.LayoutParams mWindowsParams;
    private View mView;

    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    private TextView tv_play_pause, tv_next, tv_previous, tv_play_pause_popup, tv_song_title, tv_song_title_2, tv_pip, tv_expand
            , tv_add_playlist, tv_close;
    private RelativeLayout layout_shuffle, layout_add_playlist,
            layout_shuffle_2, layout_add_playlist_2, layout_song_info, layout_bottom, layout_top, layout, layout_drag_close;
    private CardView card_player_controls;

    /**
     * Last state reported by onStateChange, in the YouTube IFrame numbering where 1 is playing, 2
     * is paused and 0 is ended. It starts at 0, so play/pause taps before the first state change
     * do nothing.
     */
    int player_state;

    FrameLayout wrapper;

    /**
     * Play queue that songPosition indexes into. An "is_song" start replaces it with that intent's
     * "song_list", other starts append to it, and shuffle reorders it in place.
     */
    public List<Video> videoList = new ArrayList<>();
    /**
     * YouTube ids passed to playVideo since the last shuffle, with no duplicates; nextSong skips
     * any id held here.
     */
    public List<String> playedVideos = new ArrayList<>();

    private String song_url = "";
    private String yt_id = "";
    private String songId = "";
    /**
     * Start offset in seconds, as a string that playVideo parses with Float.parseFloat.
     * onCurrentSecond updates it on each tick, and every song switch resets it to "0" so the new
     * video starts at the beginning.
     */
    private String song_time = "0";
    private String songName = "";
    private String songImage = "";
    /**
     * The first list-append start clears videoList and puts the current song at its head; later
     * appends only add entries.
     */
    boolean isUpdated = false;
    /**
     * Either "FULL" or "SMALL", written by the three move methods and read by the "is_paused"
     * branch to decide which way to toggle.
     */
    private String lastState = "FULL";

    private int songPosition = 0;

    /**
     * isFloating is true only while the small window is shown; isBigPlaying is set by the
     * full-size moves and cleared when the window shrinks or is expanded.
     */
    private boolean isFloating = false;
    private boolean isExpanded = false;
    private boolean isBigPlaying = false;


    private RecyclerView recycler_playlist_songs;
    private SongsFullAdapter songsFullAdapter;


    /**
     * Answers "ping" with "pong"; registered in onCreate and unregistered in onDestroy, so replies
     * come only while the service exists.
     */
    private final BroadcastReceiver serviceEchoReceiver = new ServiceEchoReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(
                serviceEchoReceiver,
                new IntentFilter("ping"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fetched on every start, since onCreate does not set it and every branch below may add or
        // remove views.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Log.e("IsExpanded", String.valueOf(isExpanded));
        Log.e("isFloating", String.valueOf(isFloating));
        Log.e("isBigPlaying", String.valueOf(isBigPlaying));
        Log.e("LastState Start", lastState);

        // With no intent (a sticky restart after the process was killed) or no extras there is
        // nothing to show or add.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent.getExtras().getBoolean("is_song")) {
            // A new song replaces the overlay already shown, and its player.
            if (mView != null) mWindowManager.removeView(mView);
            // Releasing frees the old player view before allAboutLayout replaces playerView with a
            // newly inflated one.
            if (playerView != null) playerView.release();
            // allAboutLayout must run first, because moveView adds the mView it inflates.
            allAboutLayout(intent);
            moveView();
        } else if (intent.getExtras().getBoolean("is_paused")) {
            // isExpanded is set only by the expand button and cleared when this branch restores
            // the full-size view from "SMALL".
            if (isExpanded && mView != null) {

                Log.e("IsExpanded", "Called");
                // Example: after expand and a later shrink, lastState is "SMALL", so this restores
                // the full-size layout with the list and controls visible.
                if (lastState.equals("SMALL")) {
                    moveBigView();
                    layout_song_info.setVisibility(View.VISIBLE);
                    recycler_playlist_songs.setVisibility(View.VISIBLE);
                    card_player_controls.setVisibility(View.VISIBLE);
                    tv_pip.setVisibility(View.VISIBLE);
                    tv_close.setVisibility(View.VISIBLE);

                    layout_top.setVisibility(View.GONE);
                    layout_bottom.setVisibility(View.GONE);
                    layout.setBackground(getDrawable(R.color.white));

                    isExpanded = false;

                    Log.e("IsExpanded", "Inside Called");

                } else if (lastState.equals("FULL") && !isFloating) {
                    moveSmallView();
                    Log.e("Move Small", "Called");
                    isBigPlaying = false;

                    layout_song_info.setVisibility(View.GONE);
                    recycler_playlist_songs.setVisibility(View.GONE);
                    card_player_controls.setVisibility(View.GONE);
                    tv_close.setVisibility(View.GONE);
                    tv_pip.setVisibility(View.GONE);
                    layout_top.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);
                    layout.setBackground(null);
                }
            } else {
                // Not expanded: only a full-size overlay is shrunk, and a window that is already
                // small stays as it is.
                if (!isFloating && mView != null && isBigPlaying) {
                    moveSmallView();
                    Log.e("isFloating", "Called");
                    isBigPlaying = false;

                    layout_song_info.setVisibility(View.GONE);
                    recycler_playlist_songs.setVisibility(View.GONE);
                    card_player_controls.setVisibility(View.GONE);
                    tv_close.setVisibility(View.GONE);
                    tv_pip.setVisibility(View.GONE);

                    layout_top.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);
                    layout.setBackground(null);
                }
            }
            Log.e("IsExpanded After", String.valueOf(isExpanded));
            Log.e("isFloating After", String.valueOf(isFloating));
            Log.e("isBigPlaying After", String.valueOf(isBigPlaying));
        } else {
            // No song and no toggle: treat the start as a request to add the "song_list" entries
            // to the queue.
            Bundle bundle = intent.getExtras();
            List<Video> moreVideos = new ArrayList<>();
            // getParcelableArrayList returns null when the key is absent; the null checks below
            // then leave the queue without additions.
            moreVideos = bundle.getParcelableArrayList("song_list");
            if (!isUpdated) {
                isUpdated = true;
                videoList.clear();
                // Keeps the playing song at the head of the rebuilt queue, ahead of the incoming
                // entries; e.g. with three incoming videos the list has four entries.
                Video object = new Video();
                object.setId(songId);
                object.setSong_url(song_url);
                object.setSong_name(songName);
                object.setSong_image(songImage);
                videoList.add(object);
                if (moreVideos != null) {
                    videoList.addAll(moreVideos);
                }
            } else {
                Log.e("already added length", String.valueOf(videoList.size()));
                if (moreVideos != null) {
                    videoList.addAll(moreVideos);
                }
                Log.e("Video List", videoList.get(0).getSong_name());
                if (videoList.size() > 1) {
                    Log.e("Video List", videoList.get(1).getSong_name());
                }
                Log.e("already added length_2", String.valueOf(videoList.size()));
            }
        }

        Log.e("LastState", lastState);
        // Returns whatever the base Service returns, which decides whether the system restarts the
        // service with a null intent, the case handled at the top.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removes the overlay and releases the player, both only if created. An "is_song" start
        // must have happened for them to exist.
        if (mView != null) mWindowManager.removeView(mView);
        if (playerView != null) playerView.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceEchoReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }


    /**
     * Shows the newly inflated overlay at full screen size, anchored at top centre, and marks the
     * state as full-size playing.
     */
    private void moveView() {

        lastState = "FULL";
        isFloating = false;
        isBigPlaying = true;
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;
        // Overlay windows use TYPE_PHONE up to API 25 and TYPE_APPLICATION_OVERLAY from API 26.
        // NOT_FOCUSABLE keeps key focus with the app behind, and NOT_TOUCH_MODAL lets touches
        // outside the window reach the windows underneath.
        mWindowsParams = new WindowManager.LayoutParams(
                screenWidth,
                screenHeight,
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        mWindowsParams.gravity = Gravity.TOP | Gravity.CENTER;

        wrapper = new FrameLayout(this) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {

                Log.e("Keycode", String.valueOf(event.getKeyCode()));

                if (event.getKeyCode() == event.KEYCODE_BACK) {

                    return true;

                }

                return super.dispatchKeyEvent(event);
            }


            @Override
            public void onCloseSystemDialogs(String reason) {
                System.out.println("System dialog " + reason);
                if (reason.equals("homekey")) {

                }
            }
        };

        // A view can be added to WindowManager only once, so the resize methods below remove mView
        // before adding it again with new params.
        mWindowManager.addView(mView, mWindowsParams);
    }

    /**
     * Shrinks the overlay to a small window in the top-left corner and keeps the video playing.
     * mView must currently be attached, or removeView throws.
     */
    private void moveSmallView() {
        lastState = "SMALL";
        isFloating = true;
        isBigPlaying = false;
        mWindowManager.removeView(mView);
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        // Example on a 1080x1920 screen: 1080 * 0.4 gives 432 px wide, and 1920 * 0.19 = 364.8
        // truncates to 364 px high.
        int width = (int) (display.widthPixels * 0.4f);
        int height = (int) (display.heightPixels * 0.19f);
        mWindowsParams = new WindowManager.LayoutParams(
                width,
                height,
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        mWindowsParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The small window always starts at the top-left corner; dragging then moves it from
        // there.
        mWindowsParams.x = 0;
        mWindowsParams.y = 0;
        mWindowManager.addView(mView, mWindowsParams);
        // player stays null until the YouTube player reports ready, so a resize before then does
        // not start playback.
        if (player != null) {
            player.play();
        }
    }

    /**
     * Restores the overlay to full screen size at top centre and resumes playback. Like
     * moveSmallView, it expects mView to be attached already.
     */
    private void moveBigView() {
        lastState = "FULL";

        isBigPlaying = true;
        isFloating = false;

        mWindowManager.removeView(mView);
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        int screenWidth = display.widthPixels;
        int screenHeight = display.heightPixels;
        mWindowsParams = new WindowManager.LayoutParams(
                screenWidth,
                screenHeight,
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        mWindowsParams.gravity = Gravity.TOP | Gravity.CENTER;
        mWindowManager.addView(mView, mWindowsParams);
        if (player != null) {
            player.play();
        }
    }

    /**
     * Inflates a new overlay, reads the song and queue from an "is_song" intent, starts player
     * setup, and wires all controls. Listeners close over the service fields, so they always act
     * on the current song state.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void allAboutLayout(Intent intent) {
        // inflate the view
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_music_player, null);

        playerView = mView.findViewById(R.id.youtube_player_view);
        layout_top = mView.findViewById(R.id.layout_top);
        layout_drag_close = mView.findViewById(R.id.layout_drag_close);
        layout = mView.findViewById(R.id.layout);
        tv_play_pause = mView.findViewById(R.id.tv_play_pause);
        tv_play_pause_popup = mView.findViewById(R.id.tv_play_pause_popup);
        tv_song_title = mView.findViewById(R.id.tv_song_name);
        tv_song_title_2 = mView.findViewById(R.id.tv_song_title);
        tv_add_playlist = mView.findViewById(R.id.tv_add_playlist);
        tv_expand = mView.findViewById(R.id.tv_expand);
        tv_close = mView.findViewById(R.id.tv_close);
        recycler_playlist_songs = mView.findViewById(R.id.recycler_playlist_songs);
        tv_next = mView.findViewById(R.id.tv_next);
        tv_previous = mView.findViewById(R.id.tv_previous);
        tv_pip = mView.findViewById(R.id.tv_pip);
        layout_shuffle = mView.findViewById(R.id.layout_shuffle);
        layout_shuffle_2 = mView.findViewById(R.id.layout_shuffle_2);
        layout_add_playlist = mView.findViewById(R.id.layout_add_playlist);
        layout_add_playlist_2 = mView.findViewById(R.id.layout_add_playlist_2);
        layout_song_info = mView.findViewById(R.id.layout_song_info);
        layout_bottom = mView.findViewById(R.id.layout_bottom);
        layout_top = mView.findViewById(R.id.layout_top);
        card_player_controls = mView.findViewById(R.id.card_player_controls);


        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("is_song")) {

                Log.e("song_url_intent", String.valueOf(bundle.containsKey("song_url")));
                // song_url and song_time must be present: song_url is searched for "=" just below,
                // and song_time is parsed as a float when the first video loads.
                song_url = intent.getStringExtra("song_url");
                songId = bundle.getString("songId");
                songName = bundle.getString("songName");
                songImage = bundle.getString("Song_image");
                // song_time lets the first video resume where the sender stopped it, e.g. "42.0"
                // starts 42 seconds in.
                song_time = bundle.getString("song_time");
                // Index of this song in "song_list"; next and previous step from it.
                songPosition = bundle.getInt("songPosition");
                Log.e("song_url_intent", song_url);
                Log.e("songName_intent", songName);

                // The id is whatever follows the first "=", e.g. "watch?v=abc123" gives "abc123".
                // Without any "=", indexOf returns -1 and the whole string is used.
                int equalsIndex = song_url.indexOf("=");
                yt_id = song_url.substring(equalsIndex + 1, song_url.length());
                // Replaces the queue wholesale, so entries appended by earlier list starts are
                // dropped when a new song arrives.
                videoList = bundle.getParcelableArrayList("song_list");
                songsFullAdapter = new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(Video video, int songPosition) {

                        // A tapped row becomes the current song from its start; the position
                        // passed in shadows the field, hence the qualified assignment.
                        int equalsIndex = video.getSong_url().indexOf("=");
                        String video_id = video.getSong_url().substring(equalsIndex + 1, video.getSong_url().length());
                        song_url = video.getSong_url();
                        songId = video.getId();
                        songName = video.getSong_name();
                        songImage = video.getSong_image();
                        MusicPlayerActivity_2.this.songPosition = songPosition;
                        song_time = "0";
                        playVideo(video_id, video.getSong_name());
                    }

                    @Override
                    public void onDotClick(Video video) {

                        // The dot menu only records the song id; no other state changes here.
                        songId = video.getId();

                    }
                });
                // A one-column grid, which lays the songs out as a plain vertical list.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
                recycler_playlist_songs.setItemAnimator(new DefaultItemAnimator());
                recycler_playlist_songs.setLayoutManager(gridLayoutManager);
                recycler_playlist_songs.setAdapter(songsFullAdapter);
                songsFullAdapter.notifyDataSetChanged();

                // Playback begins only after the player reports ready, which happens
                // asynchronously after this call.
                initYoutubePlayerView();

            }
        }

        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.e("Keycode  2", String.valueOf(keyCode));

                // Back in the full-size view collapses to the floating layout and consumes the
                // key; while floating, the key is left unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && !isFloating) {

                    layout_song_info.setVisibility(View.GONE);
                    recycler_playlist_songs.setVisibility(View.GONE);
                    card_player_controls.setVisibility(View.GONE);
                    tv_close.setVisibility(View.GONE);
                    tv_pip.setVisibility(View.GONE);
                    layout_top.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);
                    layout.setBackground(null);
                    moveSmallView();
                    return true;
                }

                return false;
            }
        });

        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("Play/Pause", "Clicked");
                Log.e("Player State", String.valueOf(player_state));

                if (player_state == 1) {
                    Log.e("Play/Pause State", "1");
                    player.pause();
                    tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
                if (player_state == 2) {
                    Log.e("Play/Pause State", "2");
                    player.play();
                    tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                }


            }
        });

        tv_play_pause_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("Play/Pause", "Clicked");
                Log.e("Player State", String.valueOf(player_state));

                if (player_state == 1) {
                    Log.e("Play/Pause State", "1");

                    player.pause();
                    tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
                if (player_state == 2) {
                    Log.e("Play/Pause State", "2");
                    player.play();
                    tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                }
            }
        });

        // Drags the overlay by the top bar and, while floating, closes the service when the window
        // is released over the bottom zone.
        layout_top.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            long startTime = System.currentTimeMillis();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ignore touches in the first 300 ms after the listener was set

                long endTime = System.currentTimeMillis();
                if (endTime - startTime <= 300) {
                    return false;
                }

                DisplayMetrics display = mContext.getResources().getDisplayMetrics();
                float screenHeight = display.heightPixels;
                int screenWidth = display.widthPixels;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Remembers the window and finger positions at touch-down; each later move
                        // is measured from them.
                        initialX = mWindowsParams.x;
                        initialY = mWindowsParams.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The close zone is the bottom 400 px of the screen, e.g. below 1520 on a
                        // 1920 px-high display; it applies only while floating.
                        if (isFloating && event.getRawY() > screenHeight - 400) {
                            // Stopping the service runs onDestroy, which removes the overlay and
                            // releases the player.
                            stopSelf();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window x at 0, finger down at raw x 100 and now at 160, so the
                        // new x is 60.
                        mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (isFloating) {
                            if (event.getRawY() > screenHeight - 400) {
                                // Shows the drag-to-close hint only while the finger is inside the
                                // close zone.
                                layout_drag_close.setVisibility(View.VISIBLE);
                            } else {
                                layout_drag_close.setVisibility(View.GONE);
                            }
                        }
                        mWindowManager.updateViewLayout(mView, mWindowsParams);
                        break;
                }
                // Returning false leaves the events unconsumed, so the view's own click handling
                // still receives them.
                return false;
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // Shuffle clears the played-id history first, so nextSong walks the new order from the
        // top. The queue must not be empty, because index 0 is read at once.
        layout_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playedVideos.clear();
                // Shuffles in place; the adapter is notified right after so the list shows the new
                // order.
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();

                int equalsIndex = videoList.get(0).getSong_url().indexOf("=");
                songPosition = 0;
                song_time = "0";
                songId = videoList.get(0).getId();
                song_url = videoList.get(0).getSong_url();
                songName = videoList.get(0).getSong_name();
                songImage = videoList.get(0).getSong_image();
                playVideo(videoList.get(0).getSong_url().substring(equalsIndex + 1, videoList.get(0).getSong_url().length()), videoList.get(0).getSong_name());

            }
        });

        layout_shuffle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                playedVideos.clear();
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();

                int equalsIndex = videoList.get(0).getSong_url().indexOf("=");
                songPosition = 0;
                song_time = "0";
                songId = videoList.get(0).getId();
                song_url = videoList.get(0).getSong_url();
                songName = videoList.get(0).getSong_name();
                songImage = videoList.get(0).getSong_image();
                playVideo(videoList.get(0).getSong_url().substring(equalsIndex + 1, videoList.get(0).getSong_url().length()), videoList.get(0).getSong_name());

            }
        });

        // Steps back one entry in the queue; at position 0 it only shows a toast.
        tv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int song_pos;
                // Example: at position 3, index 2 is played and songPosition becomes 2; at
                // position 0 the toast is shown.
                if (videoList.size() >= songPosition && songPosition != 0) {

                    song_pos = songPosition - 1;
                    song_time = "0";
                    int equalsIndex = videoList.get(song_pos).getSong_url().indexOf("=");
                    String next_yt_id = videoList.get(song_pos).getSong_url().substring(equalsIndex + 1, videoList.get(song_pos).getSong_url().length());
                    song_url = videoList.get(song_pos).getSong_url();
                    songId = videoList.get(song_pos).getId();
                    songName = videoList.get(song_pos).getSong_name();
                    songImage = videoList.get(song_pos).getSong_image();
                    playVideo(next_yt_id, videoList.get(song_pos).getSong_name());
                    // Decremented only after playVideo, which reads song_time and the title rather
                    // than songPosition.
                    songPosition--;

                } else {
                    Utils.showToast(MusicPlayerActivity_2.this, "First song in list");
                }


            }
        });

        // Steps forward one entry; at the last index it only shows a toast.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int next_song_position;
                Log.e("size", String.valueOf(videoList.size()));
                Log.e("songPosition", String.valueOf(songPosition));
                // Example: with 5 songs at position 3, index 4 plays; at position 4, 4 + 1 is not
                // below 5, so the toast is shown.
                if (videoList.size() > songPosition + 1) {
                    song_time = "0";
                    next_song_position = songPosition + 1;
                    int equalsIndex = videoList.get(next_song_position).getSong_url().indexOf("=");
                    String next_yt_id = videoList.get(next_song_position).getSong_url().substring(equalsIndex + 1, videoList.get(next_song_position).getSong_url().length());
                    song_url = videoList.get(next_song_position).getSong_url();
                    songId = videoList.get(next_song_position).getId();
                    songName = videoList.get(next_song_position).getSong_name();
                    songImage = videoList.get(next_song_position).getSong_image();
                    playVideo(next_yt_id, videoList.get(next_song_position).getSong_name());
                    songPosition++;
                } else {
                    Utils.showToast(MusicPlayerActivity_2.this, "Last song in list");
                }


            }
        });

        // Being set last, this is the listener a tap on tv_play_pause runs. It pauses while the
        // state is 1 and resumes at 2, does nothing in other states such as buffering, and leaves
        // the icon to onStateChange.
        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player_state == 1) {
                    player.pause();
                }
                if (player_state == 2) {
                    player.play();
                }
            }
        });

        // Set last on the popup button as well, with the same state rule as the main play/pause
        // button.
        tv_play_pause_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player_state == 1) {
                    player.pause();
                }
                if (player_state == 2) {
                    player.play();
                }
            }
        });

        // Shows the full-size layout with list and controls, brings MainActivity forward, and
        // restores the window to full size.
        tv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isExpanded = true;
                layout_song_info.setVisibility(View.VISIBLE);
                recycler_playlist_songs.setVisibility(View.VISIBLE);
                card_player_controls.setVisibility(View.VISIBLE);
                tv_pip.setVisibility(View.VISIBLE);
                tv_close.setVisibility(View.VISIBLE);
                layout_top.setVisibility(View.GONE);
                layout_bottom.setVisibility(View.GONE);
                layout.setBackground(getDrawable(R.color.white));

                Intent mainIntent = new Intent(MusicPlayerActivity_2.this, MainActivity.class);
                // NEW_TASK is required when an activity is started from a service context rather
                // than from another activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);

                // moveBigView sets isBigPlaying to true, so it is cleared after the move. With
                // isExpanded set, the next "is_paused" start takes the expanded branch.
                moveBigView();
                isBigPlaying = false;
            }
        });

        // Collapses to the floating window with only the compact top and bottom bars visible.
        tv_pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layout_song_info.setVisibility(View.GONE);
                recycler_playlist_songs.setVisibility(View.GONE);
                card_player_controls.setVisibility(View.GONE);
                tv_close.setVisibility(View.GONE);
                tv_pip.setVisibility(View.GONE);
                layout_top.setVisibility(View.VISIBLE);
                layout_bottom.setVisibility(View.VISIBLE);
                layout.setBackground(null);
                moveSmallView();
            }
        });

        layout_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Initializes the player view and attaches a listener that stores the player, plays the
     * intent's song and keeps the controls in step with playback.
     */
    public void initYoutubePlayerView() {
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new YouTubePlayerListener() {
                    @Override
                    public void onReady() {

                        Log.e("Youtube", "Ready");

                        // The only place player is assigned; playVideo and the play/pause taps
                        // rely on it being set.
                        player = youTubePlayer;
                        // Starts the song from the intent at the offset in song_time.
                        playVideo(yt_id, songName);

                    }

                    @Override
                    public void onStateChange(int state) {
                        Log.e("Youtube State", String.valueOf(state));
                        player_state = state;
                        // The button icons show the opposite action: a pause icon while playing
                        // (1), a play icon while paused (2).
                        if (state == 1) {
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                            tv_play_pause_popup.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                        }
                        if (state == 2) {
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_play));
                            tv_play_pause_popup.setBackground(getResources().getDrawable(R.drawable.ic_play));
                        }
                        // Ended (0): advance to the first queued video not yet played.
                        if (state == 0) {
                            nextSong();
                        }
                    }

                    @Override
                    public void onError(int error) {
                        Log.e("Youtube Error", String.valueOf(error));
                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull String playbackQuality) {

                    }


                    @Override
                    public void onPlaybackRateChange(@NonNull String playbackRate) {

                    }

                    @Override
                    public void onApiChange() {

                    }

                    // Called with the playback position; keeps song_time current, so a later call
                    // to playVideo with the same song_time would resume from it.
                    @Override
                    public void onCurrentSecond(float second) {
                        song_time = String.valueOf(second);
                        // While full-size, each tick makes sure the full-size controls are
                        // visible.
                        if (!song_time.equalsIgnoreCase("0") && !isFloating) {
                            tv_pip.setVisibility(View.VISIBLE);
                            card_player_controls.setVisibility(View.VISIBLE);
                            layout_add_playlist_2.setVisibility(View.VISIBLE);
                            layout_shuffle_2.setVisibility(View.VISIBLE);
                            tv_close.setVisibility(View.VISIBLE);
                        }
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        boolean isScreenOn;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                            isScreenOn = powerManager.isInteractive();
                        } else {
                            isScreenOn = powerManager.isInteractive();
                        }
                        // Checked on every tick, so playback pauses soon after the device stops
                        // being interactive, e.g. when the screen turns off.
                        if (!isScreenOn) {
                            player.pause();
                        }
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

    /**
     * Shows the title in both title views and loads the video id at the offset in song_time. The
     * player must already be ready, and callers set song_time first, normally to "0".
     */
    public void playVideo(String video_url, String song_name) {

        tv_song_title.setText(song_name);
        tv_song_title_2.setText(song_name);
        Log.e("Playing Video", video_url);

        // song_time must hold a number such as "0" or "12.5"; a null or non-numeric value makes
        // parseFloat throw.
        player.loadVideo(video_url, Float.parseFloat(song_time));

        // Records the id once, which lets nextSong skip videos already played.
        if (!playedVideos.contains(video_url)) {
            playedVideos.add(video_url);
        }

    }

    /**
     * Plays the first queue entry, in list order, whose id has not been played since the last
     * shuffle. Once every id has been played, it does nothing and playback stops.
     */
    public void nextSong() {

        Log.e("Video list length", String.valueOf(videoList.size()));
        for (int i = 0; i < videoList.size(); i++) {

            Log.e("Player List", String.valueOf(playedVideos));

            // Same id rule as elsewhere: the text after the first "=" of the song URL.
            int equalsIndex = videoList.get(i).getSong_url().indexOf("=");
            String next_yt_id = videoList.get(i).getSong_url().substring(equalsIndex + 1, videoList.get(i).getSong_url().length());

            if (playedVideos.contains(next_yt_id)) {

            } else {


                Log.e("Play Video", "Next Song");
                Log.e("Next song_url", song_url);
                Log.e("Next songName", songName);
                song_url = videoList.get(i).getSong_url();
                songId = videoList.get(i).getId();
                songName = videoList.get(i).getSong_name();
                songImage = videoList.get(i).getSong_image();
                // The current position jumps to the chosen index, so next and previous then step
                // from there.
                songPosition = i;
                song_time = "0";
                playVideo(next_yt_id, videoList.get(i).getSong_name());
                // Stops at the first unplayed entry, so exactly one video is loaded per call.
                break;
            }

        }

    }

    private class ServiceEchoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // sendBroadcastSync delivers "pong" to the registered receivers before it returns, so
            // the pinging side gets its answer during its own send.
            LocalBroadcastManager.getInstance(MusicPlayerActivity_2.this).sendBroadcastSync(new Intent("pong"));
        }
    }


}
