/*
 * Runs a floating overlay window with an embedded YouTube player, driven by start intents. An
 * intent with "is_song" set builds a new overlay from its extras and starts that song. Any other
 * intent appends its "song_list" to the queue in videoList. When a video reports state 0, nextSong
 * plays the first queued entry whose id is not yet in playedVideos. The overlay can be dragged,
 * dropped near the bottom edge to stop the service, or expanded into MusicPlayerActivity with the
 * current song, position and queue. A local "ping" broadcast is answered with "pong".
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindow extends Service {

    private View mView;
    private WindowManager mWindowManager;
    /**
     * Position and flags of the overlay; built in moveView and changed by the drag listener, so it
     * must exist before any touch arrives.
     */
    WindowManager.LayoutParams mWindowsParams;
    private Context mContext;
    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    private RelativeLayout layout_top, layout_drag_close;
    private TextView tv_play_pause, tv_song_title, tv_add_playlist, tv_expand, tv_close;
    /**
     * Last state reported by the player's onStateChange; the play/pause button reads it to decide
     * which action to take.
     */
    int player_state;
    public List<Video> videoList = new ArrayList<>();
    /**
     * Ids already loaded by playVideo; nextSong skips any queue entry whose id appears here.
     */
    public List<String> playedVideos = new ArrayList<>();
    /**
     * song_time holds the playback position in seconds as a string, parsed back with
     * Float.parseFloat when a video is loaded.
     */
    private String song_url = "", yt_id = "", songId = "", song_time = "0", songName = "",
            songImage = "", songArtist = "", songArtistImage = "";
    /**
     * Set by the first intent without "is_song", so the current song is put at the head of the
     * queue only once.
     */
    boolean isUpdated = false;
    private int songPosition = 0;

    private final BroadcastReceiver serviceEchoReceiver = new ServiceEchoReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = FloatingWindow.this;
        // Registered here and unregistered in onDestroy, so the echo receiver lives exactly as
        // long as the service.
        LocalBroadcastManager.getInstance(FloatingWindow.this).registerReceiver(
                serviceEchoReceiver, new IntentFilter("ping"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // With no intent (a sticky restart after the process was killed) or no extras there is
        // nothing to show or add.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent.getExtras().getBoolean("is_song")) {

            // A new song replaces the overlay already shown, and its player.
            if (mView != null) {
                // Without removing the old view and releasing its player, a second overlay would
                // be stacked on the first and keep playing.
                mWindowManager.removeView(mView);
                playerView.release();
            }
            allAboutLayout(intent);
            moveView();
        } else {

            Bundle bundle = intent.getExtras();
            ArrayList<Video> list = new ArrayList<>();
            // The queue sent by a non-song intent; it may be absent, hence the null checks before
            // it is appended.
            list = bundle.getParcelableArrayList("song_list");

            if (!isUpdated) {

                // Queue example: current song A, first list [B, C] gives [A, B, C]; a later list
                // [D] gives [A, B, C, D]. Entries are not checked for duplicates.
                isUpdated = true;
                videoList.clear();

                // This head entry is built from the current fields and carries no artist.
                Video video = new Video();
                video.setId(songId);
                video.setSong_url(song_url);
                video.setSong_name(songName);
                video.setSong_image(songImage);

                videoList.add(video);
                if (list != null) {
                    videoList.addAll(list);
                }
            } else {

                Log.e("already added length", String.valueOf(videoList.size()));
                if (list != null) {
                    videoList.addAll(list);
                }
                Log.e("Video List", videoList.get(0).getSong_name());
                if (videoList.size() > 1) {
                    Log.e("Video List", videoList.get(1).getSong_name());
                }
                Log.e("already added length_2", String.valueOf(videoList.size()));
            }
        }


        // The default result asks the system to recreate the service after its process is killed,
        // which is why a null intent is handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        if (mView != null) {
            // mView is null if no song intent ever arrived, so there may be no overlay to remove.
            mWindowManager.removeView(mView);
        }

        if (playerView != null) {
            playerView.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceEchoReceiver);

        super.onDestroy();
    }

    private void moveView() {

        int width;
        int height;

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        int layoutFlag;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }


        // Not focusable, so key input stays with the app underneath; not touch modal, so touches
        // outside the overlay pass through to other windows.
        mWindowsParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, layoutFlag,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With top-start gravity, x and y are offsets from the top-left corner, which is what the
        // drag listener changes.
        mWindowsParams.gravity = Gravity.TOP | Gravity.START;
        mWindowsParams.y = 100;

        mWindowManager.addView(mView, mWindowsParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void allAboutLayout(Intent intent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view becomes the root of its own window; its size
        // comes from the layout params in moveView.
        mView = mInflater.inflate(R.layout.ovelay_window, null);

        playerView = mView.findViewById(R.id.youtube_player_view);
        layout_top = mView.findViewById(R.id.layout_top);
        layout_drag_close = mView.findViewById(R.id.layout_drag_close);

        tv_play_pause = mView.findViewById(R.id.tv_play_pause);
        tv_song_title = mView.findViewById(R.id.tv_song_title);
        tv_add_playlist = mView.findViewById(R.id.tv_add_playlist);
        tv_expand = mView.findViewById(R.id.tv_expand);
        tv_close = mView.findViewById(R.id.tv_close);

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.getBoolean("is_song")) {
                Log.e("song_url_intent", String.valueOf(bundle.containsKey("song_url")));
                song_url = intent.getStringExtra("song_url");
                songId = bundle.getString("songId");
                songName = bundle.getString("songName");
                songImage = bundle.getString("Song_image");
                song_time = bundle.getString("song_time");
                songPosition = bundle.getInt("songPosition");
                songArtist = bundle.getString("Song_Artist");
                songArtistImage = bundle.getString("Song_Artist_image");
                Log.e("song_url_intent", song_url);
                Log.e("songName_intent", songName);
                // The video id is everything after the first "=": "watch?v=abc123" gives "abc123".
                // With no "=", indexOf returns -1 and the whole string is kept.
                int equalsIndex = song_url.indexOf("=");
                int size = song_url.length();
                yt_id = song_url.substring(equalsIndex + 1, size);
                // Replaces the queue with the list carried by this song intent.
                videoList = bundle.getParcelableArrayList("song_list");

                initYoutubePlayerView();
            }
        }

        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Play/Pause", "Clicked");
                Log.e("Player State", String.valueOf(player_state));
                // State 1 pauses and shows the play icon, state 2 resumes and shows the pause
                // icon; any other state leaves the button doing nothing.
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


        // Top Layout Drag
        layout_top.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // Set once when the listener is created, so touches in the first 300 ms after the
            // overlay is built are not handled; later touches all pass this check.
            long startTime = System.currentTimeMillis();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("event", String.valueOf(event));
                if (System.currentTimeMillis() - startTime > 300) {
                    //This is a drag event
                } else {
                    return false;
                }

                int width, height;

                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;

                switch (event.getAction()) {
                    // Records where the window and the finger started, so each move is applied as
                    // a delta from these values.
                    case MotionEvent.ACTION_DOWN:
                        initialX = mWindowsParams.x;
                        initialY = mWindowsParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:

                        // Releasing within 400 px of the bottom edge stops the service, and
                        // onDestroy removes the overlay.
                        if (event.getRawY() > height - 400) {
                            stopSelf();
                            break;
                        }

                        // Otherwise the close control shown while dragging is hidden again after
                        // 700 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                tv_close.setVisibility(View.GONE);
                            }
                        }, 700);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at (0, 100), finger down at (50, 150) and moved to (80,
                        // 300) puts the window at (30, 250).
                        mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                        tv_close.setVisibility(View.VISIBLE);
                        if (event.getRawY() > height - 400) {
                            tv_close.setVisibility(View.VISIBLE);
                        }

                        mWindowManager.updateViewLayout(mView, mWindowsParams);
                        break;
                }
                // The event is not consumed here, so it goes on to the view's own touch handling.
                return false;
            }
        });

        // Stopping the service removes the overlay and releases the player through onDestroy.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        tv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent1 = new Intent(FloatingWindow.this, MusicPlayerActivity.class);
                // A new task is required because the activity is started from a Service rather
                // than an Activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("Song_name", songName);
                intent1.putExtra("Song_url", song_url);
                intent1.putExtra("songId", songId);
                // Passing song_time lets the activity continue from the position reached in the
                // overlay.
                intent1.putExtra("song_time", song_time);
                intent1.putExtra("Song_image", songImage);
                intent1.putExtra("Song_Artist", songArtist);
                intent1.putExtra("Song_Artist_image", songArtistImage);
                intent1.putExtra("is_song", true);
                intent1.putExtra("is_floating", true);
                intent1.putExtra("songPosition", songPosition);
                intent1.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                startActivity(intent1);

                // The activity takes over playback, so the overlay is removed.
                stopSelf();
            }
        });

        // Having a click listener makes layout_top clickable, so it consumes ACTION_DOWN and keeps
        // receiving the MOVE and UP events the drag listener needs.
        layout_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void initYoutubePlayerView() {

        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new YouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        Log.e("Youtube", "Ready");
                        // player is set only here, once the embedded player reports ready;
                        // playVideo relies on it.
                        player = youTubePlayer;
                        playVideo(yt_id, songName);
                    }

                    @Override
                    public void onStateChange(int state) {
                        Log.e("Youtube State", String.valueOf(state));
                        player_state = state;
                        // State 0 moves on to the next unplayed song in the queue.
                        if (state == 0) {
                            nextSong();
                        }
                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull String playbackQuality) {

                    }

                    @Override
                    public void onPlaybackRateChange(@NonNull String playbackRate) {

                    }

                    @Override
                    public void onError(int error) {
                        Log.e("Youtube Error", String.valueOf(error));
                    }

                    @Override
                    public void onApiChange() {

                    }

                    @Override
                    public void onCurrentSecond(float v) {
                        // Kept up to date so that expanding or reloading resumes at the current
                        // second, e.g. 12.5f is stored as "12.5".
                        song_time = String.valueOf(v);

                        song_time.equalsIgnoreCase("0");

                        // Pause playback while the screen is off
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        if (!powerManager.isInteractive()) {
                            player.pause();
                        }
                    }

                    @Override
                    public void onVideoDuration(float v) {

                    }

                    @Override
                    public void onVideoLoadedFraction(float v) {

                    }

                    @Override
                    public void onVideoId(@NonNull String videoId) {

                    }
                });
            }
        }, true);
    }

    public void playVideo(String yt_id, String songName) {

        tv_song_title.setText(songName);

        Log.e("Playing Video", yt_id);
        // Starts the video at the stored position; nextSong resets song_time to "0" first so a new
        // song starts from the beginning.
        player.loadVideo(yt_id, Float.parseFloat(song_time));

        // Recording the id keeps nextSong from choosing this video again; the contains check
        // prevents duplicates in the list.
        if (!playedVideos.contains(yt_id))
            playedVideos.add(yt_id);
    }

    /**
     * Scans the queue from index 0 every time and plays the first entry not yet played, updating
     * the current-song fields used by expand. Example: queue [A, B, C] with A and B played plays C
     * and sets songPosition to 2. When every entry has been played nothing is loaded and playback
     * ends.
     */
    public void nextSong() {


        Log.e("Video list length", String.valueOf(videoList.size()));
        // Play Next Song from Playlist
        for (int i = 0; i < videoList.size(); i++) {
            Log.e("Player List", String.valueOf(playedVideos));
            // The id is taken after the first "=" of each entry's URL, the same way as for the
            // song intent, so it matches the ids in playedVideos.
            int equalsIndex = videoList.get(i).getSong_url().indexOf("=");
            int size = videoList.get(i).getSong_url().length();
            String yt_id = videoList.get(i).getSong_url().substring(equalsIndex + 1, size);

            //  Check if song is already played ?
            if (playedVideos.contains(yt_id)) {
                continue;
            } else {
                Log.e("Play Video", "Next Song");
                // These log the song that just ended, because the fields are overwritten only
                // below.
                Log.e("Next song_url", song_url);
                Log.e("Next songName", songName);
                song_url = videoList.get(i).getSong_url();
                songId = videoList.get(i).getId();
                songName = videoList.get(i).getSong_name();
                songImage = videoList.get(i).getSong_image();
                songArtist = videoList.get(i).getArtist_name();
                songPosition = i;
                song_time = "0";
                playVideo(yt_id, videoList.get(i).getSong_name());
                break;
            }

        }
    }


    /**
     * Lets a local sender find out whether the service is running: sendBroadcastSync delivers
     * "pong" to its receivers before onReceive returns.
     */
    private class ServiceEchoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(FloatingWindow.this).
                    sendBroadcastSync(new Intent("pong"));
        }
    }
}
