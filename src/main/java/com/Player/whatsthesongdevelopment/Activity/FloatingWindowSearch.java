/*
 * A started service that shows a draggable overlay window with an embedded YouTube player on top
 * of other apps. An intent whose "is_song" extra is true replaces any existing overlay: the song
 * details and queue are read from its extras, the window is added, and the first video starts once
 * the player reports ready. Any other intent adds its "song_list" entries to videoList. When a
 * video reaches state 0, nextSong loads the first queued video that has not been played yet. The
 * expand button hands the current song, its position and the queue to SearchPlayerActivity, then
 * stops the service. The service also answers local "ping" broadcasts with "pong".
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
import com.Player.whatsthesongdevelopment.Model.YtVideo;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowSearch extends Service {
    private WindowManager mWindowManager;
    private View mView;
    WindowManager.LayoutParams mWindowsParams;
    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    private Context mContext;
    private RelativeLayout layout_top, layout_drag_close;
    private TextView tv_play_pause, tv_song_title, tv_add_playlist, tv_expand, tv_close;
    /**
     * Playback queue. An "is_song" intent replaces it, and other intents append to it. nextSong
     * scans it in order.
     */
    public List<YtVideo> videoList = new ArrayList<>();
    /**
     * Ids already passed to loadVideo. nextSong skips any queue entry whose id appears here, so
     * each id plays at most once per service instance.
     */
    public List<String> playedVideos = new ArrayList<>();
    /**
     * song_time holds the current position in seconds as text. onCurrentSecond updates it,
     * playVideo parses it as the start offset, and the expand button forwards it.
     */
    private String song_url = "", yt_id = "", songId = "", song_time = "0", songName = "", songImage = "", songArtist = "", songArtistImage = "";
    /**
     * Last state number reported by the player. The play/pause button reads it.
     */
    int player_state;
    /**
     * The first non-song intent rebuilds the queue around the current song. Later ones only
     * append.
     */
    boolean isUpdated = false;
    private int songPosition = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it answers pings only while the
     * service exists.
     */
    private final BroadcastReceiver serviceEchoReceiver = new ServiceEchoReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceEchoReceiver, new IntentFilter("ping"));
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
            if (mView != null) mWindowManager.removeView(mView);
            if (playerView != null) playerView.release();
            // The order matters. allAboutLayout inflates mView before moveView adds it to the
            // window manager, and moveView creates mWindowsParams, which the drag handler reads.
            allAboutLayout(intent);
            moveView();
        } else {
            Bundle bundle = intent.getExtras();
            ArrayList<YtVideo> track = new ArrayList<>();
            track = bundle.getParcelableArrayList("song_list");
            // Example: with song A playing, a first track list [B, C] gives [A, B, C]. A later
            // list [D] then gives [A, B, C, D].
            if (!isUpdated) {
                isUpdated = true;
                videoList.clear();
                YtVideo ytVideo = new YtVideo();
                ytVideo.setId(songId);
                ytVideo.setId(song_url);
                ytVideo.setTitle(songName);
                ytVideo.setThumbnails(songImage);
                videoList.add(ytVideo);
                if (track != null) {
                    videoList.addAll(track);
                }
            } else {
                Log.e("already added length", String.valueOf(videoList.size()));
                if (track != null) {
                    videoList.addAll(track);
                }
                Log.e("Video List", videoList.get(0).getTitle());
                if (videoList.size() > 1) Log.e("Video List", videoList.get(1).getTitle());
                Log.e("already added length_2", String.valueOf(videoList.size()));
            }
        }


        // Service's default return value makes the system restart the service after its process is
        // killed. Such a restart delivers a null intent, which the check above stops.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Each step is guarded because intents without "is_song" never create the overlay or the
        // player.
        if (mView != null) mWindowManager.removeView(mView);
        if (playerView != null) playerView.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceEchoReceiver);
        super.onDestroy();
    }

    private void moveView() {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        // Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. With these flags the overlay never takes key focus, and touches outside it
        // pass to the windows below.
        mWindowsParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ?
                        WindowManager.LayoutParams.TYPE_PHONE :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        // With TOP|START gravity, x and y are pixel offsets from the top-left corner. The drag
        // handler changes exactly these fields.
        mWindowsParams.gravity = Gravity.TOP | Gravity.START;
        mWindowsParams.y = 100;
        mWindowManager.addView(mView, mWindowsParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void allAboutLayout(Intent intent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed because the inflated view becomes the root of its own window.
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
        if (bundle != null && bundle.getBoolean("is_song")) {
            Log.e("song_url_intent", bundle.getString("song_url"));
            song_url = bundle.getString("song_url");
            songId = bundle.getString("songId");
            songName = bundle.getString("songName");
            songImage = bundle.getString("Song_image");
            song_time = bundle.getString("song_time");
            songPosition = bundle.getInt("songPosition");
            songArtist = bundle.getString("Song_Artist");
            songArtistImage = bundle.getString("Song_Artist_image");
            Log.e("songId_intent", songId);
            Log.e("songName_intent", songName);
            // onReady reads yt_id, so it must be set before the player is initialised.
            yt_id = songId;
            // The queue is replaced by the caller's list rather than merged into it.
            videoList = bundle.getParcelableArrayList("song_list");

            // Initialisation is asynchronous. Playback begins in onReady, not here.
            initYoutubePlayerView();
        }

        // The button toggles according to the last reported state. State 1 pauses and shows the
        // play icon, state 2 plays and shows the pause icon, and any other state does nothing.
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

        layout_top.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // The time is taken when the listener is created, so touches in the first 300 ms after
            // the overlay is built are ignored.
            long startTime = System.currentTimeMillis();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (System.currentTimeMillis() - startTime > 300) {

                    DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                    float deviceHeight = displayMetrics.heightPixels;
                    int deviceWidth = displayMetrics.widthPixels;

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // Saves the window offset and the raw finger position at press time.
                            // The move deltas are measured from these.
                            initialX = mWindowsParams.x;
                            initialY = mWindowsParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:

                            // Example: on a display 1920 px tall, releasing below raw Y 1520 stops
                            // the service, and onDestroy removes the overlay. Releasing higher
                            // hides the close icon after 700 ms.
                            if (event.getRawY() > (deviceHeight - 400)) {
                                FloatingWindowSearch.this.stopSelf();
                            } else {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_close.setVisibility(View.GONE);
                                    }
                                }, 700);
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinates
                            tv_close.setVisibility(View.VISIBLE);
                            if (event.getRawY() > (deviceHeight - 400)) {
                                tv_close.setVisibility(View.VISIBLE);
                            }
                            mWindowManager.updateViewLayout(mView, mWindowsParams);
                            break;
                    }
                }
                // Returning false passes the event on to the view's own touch handling. The click
                // listener set below makes layout_top clickable, so it accepts the down event and
                // keeps receiving the MOVE and UP events of the gesture.
                return false;
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDestroy then removes the window and releases the player.
                stopSelf();
            }
        });

        tv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service context can only start an activity in a new task, hence the flag.
                Intent intent1 = new Intent(FloatingWindowSearch.this, SearchPlayerActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("Song_name", songName);
                intent1.putExtra("Song_url", song_url);
                intent1.putExtra("songId", songId);
                intent1.putExtra("song_time", song_time);
                intent1.putExtra("Song_image", songImage);
                intent1.putExtra("Song_Artist", songArtist);
                intent1.putExtra("Song_Artist_image", songArtistImage);
                intent1.putExtra("is_search", true);
                intent1.putExtra("is_floating", true);
                intent1.putExtra("songPosition", songPosition);
                // The cast holds because videoList is always assigned an ArrayList.
                intent1.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                startActivity(intent1);
                stopSelf();
            }
        });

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
                        // player is assigned only here. Before the first onReady the play/pause
                        // button and onCurrentSecond have no player to call.
                        player = youTubePlayer;
                        playVideo(yt_id, songName);
                    }

                    @Override
                    public void onStateChange(int state) {
                        Log.e("Youtube State", String.valueOf(state));
                        player_state = state;
                        // State 0 advances to the next unplayed entry in the queue.
                        if (state == 0) {
                            nextSong();
                        }
                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull String s) {

                    }

                    @Override
                    public void onPlaybackRateChange(@NonNull String s) {

                    }

                    @Override
                    public void onError(int error) {
                        Log.e("Youtube Error", String.valueOf(error));
                    }

                    @Override
                    public void onCurrentSecond(float second) {
                        // The stored position lets the expand button resume at this point.
                        // Playback also pauses while the device is not interactive, for example
                        // with the screen off.
                        song_time = String.valueOf(second);
                        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive())
                            player.pause();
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

                    @Override
                    public void onApiChange() {

                    }
                });
            }
        }, true);
    }

    public void playVideo(String id, String title) {
        tv_song_title.setText(title);
        Log.e("Playing Video", id);
        // Starts at song_time seconds. nextSong resets it to "0" first, so new videos start from
        // the beginning.
        player.loadVideo(id, Float.parseFloat(song_time));
        if (!playedVideos.contains(id)) {
            playedVideos.add(id);
        }
    }

    /**
     * A linear scan picks the first queue entry whose id has not been played. Example: queue [A,
     * B, C] with played [A] loads B. When every id has been played, nothing is loaded and playback
     * simply ends. The song fields are refreshed so the expand button forwards the new video.
     */
    public void nextSong() {
        Log.e("Video list length", String.valueOf(videoList.size()));
        for (int i = 0; i < videoList.size(); i++) {
            Log.e("Player List", String.valueOf(playedVideos));
            if (!playedVideos.contains(videoList.get(i).getId())) {
                Log.e("Play Video", "Next Song");
                Log.e("Next song_url", song_url);
                Log.e("Next songName", songName);
                song_url = videoList.get(i).getId();
                songId = videoList.get(i).getId();
                songName = videoList.get(i).getTitle();
                songImage = videoList.get(i).getThumbnails();
                songArtist = videoList.get(i).getChannel();
                song_time = "0";
                playVideo(videoList.get(i).getId(), videoList.get(i).getTitle());
                break;
            }

        }

    }

    // Answers "ping" broadcasts so callers can tell whether the service is running
    private class ServiceEchoReceiver extends BroadcastReceiver {
        /**
         * sendBroadcastSync delivers the "pong" to its receivers before this method returns.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Upon receiving ping request, broadcast back a pong reply
            LocalBroadcastManager.getInstance(FloatingWindowSearch.this).sendBroadcastSync(new Intent("pong"));
        }
    }
}
