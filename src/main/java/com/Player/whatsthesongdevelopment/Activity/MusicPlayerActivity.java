/*
 * Plays a list of songs in an embedded YouTube player. It reads the starting song and its list
 * from the launching intent's extras and plays each song by the video id, which is the text after
 * '=' in the song URL. The current song's fields, songPosition, song_time and playedVideos are
 * shared state: row taps, previous/next, shuffle and the end-of-video handler all set them before
 * calling playVideo. player exists only after initYoutubePlayerView reports ready. Playlist and
 * history requests go out through token-bearing GET/POST tasks and return in getWebResponse, keyed
 * by Utils.TYPE. The picture-in-picture button, or back while playing, hands the song, time,
 * position and list to the FloatingWindow service.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.PlaylistSelectAdapter;
import com.Player.whatsthesongdevelopment.Adapter.SongsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Result so the network tasks can hand each response back through getWebResponse,
 * together with the request type and the HTTP status code.
 */
public class MusicPlayerActivity extends AppCompatActivity  implements Result {
    private YouTubePlayerView playerView;
    private TextView tv_play_pause, tv_share, tv_song_name, tv_song_artist, tv_close, tv_pip, tv_next, tv_previous;
    /**
     * song_time holds the current playback second as text. onCurrentSecond writes it, each song
     * change resets it to "0", and playVideo parses it with Float.parseFloat when resuming, so it
     * must always hold a number string.
     */
    private String song_url = "", song_time = "0";
    private WindowManager.LayoutParams mWindowsParams;
    private WindowManager mWindowManager;
    private View mMainView, mView;
    private YouTubePlayer player;
    /**
     * Set to true only from the "is_floating" extra and not cleared in this class. While it is
     * true, playVideo resumes at song_time and skips the history save for every song, not just the
     * first.
     */
    private boolean is_floating = false;
    /**
     * The queue shown in recycler_playlist_songs and walked by previous, next, shuffle and
     * auto-advance. onCreate replaces it with the intent's song_list, and songPosition is an index
     * into it.
     */
    private List<Video> videoList = new ArrayList<>();
    /**
     * Ids of the playlists ticked in the add-to-playlist popup. OnChecked and OnUnchecked fill it,
     * and the popup's dismiss listener empties it.
     */
    private List<String> selectedList = new ArrayList<>();
    private RelativeLayout layout_share, layout_shuffle, layout_shuffle_2, layout_overlay, layout_song_info, layout_top, layout_bottom, layout_add_playlist, layout_add_playlist_2;
    private CardView card_player_controls;
    private RecyclerView recycler_playlist, recycler_playlist_songs;
    private SongsFullAdapter songsFullAdapter;
    private PlaylistSelectAdapter playlistAdapter;
    private ViewGroup root;
    private PopupWindow popup_add_playlist, popup_new_playlist, popup_rating, popup_menu_options;
    public static final String API_KEY = "YOUR_API_KEY";
    /**
     * Details of the song now playing. Every song change overwrites them together, so share,
     * history, playlist adds and the floating-window handoff all describe the same track. yTiD is
     * used only for the first play, when the player becomes ready.
     */
    private String songId = "", songName = "", songImage = "", songArtist = "", songArtistImage = "", yTiD = "";
    private TextView tv_add_playlist, tv_add_new, tv_create_playlist, tv_add_to_playlist, tv_expand,tv_close_2;
    private EditText et_playlist_name;
    private Session session;
    /**
     * The user's playlists, refilled by the PlaylistList response and shown through
     * playlistAdapter. Video objects carry each playlist's name, id and content type.
     */
    private List<Video> playlistList = new ArrayList<>();
    /**
     * Video ids, not full URLs, that have played since the last shuffle. playVideo adds each id
     * once, and the end-of-video handler skips these ids when it picks what plays next.
     */
    private List<String> playedVideos = new ArrayList<>();
    /**
     * player_state mirrors the last state the player reported; this code treats 1 as playing, 2 as
     * paused and 0 as ended. songPosition is the current index in videoList. mSystemUiVisibility
     * is the flag set restored on leaving full screen.
     */
    private int player_state = 0, songPosition = 0,mSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * isFull is true while the player is full screen; onCurrentSecond checks it so it does not
     * bring the controls back over the video.
     */
    private boolean isClosed = false,isFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        mMainView = findViewById(R.id.layout);
        // root is the window's top view. Utils.applyDim and clearDim act on it to dim the screen
        // behind each popup.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        session = new Session(MusicPlayerActivity.this);
        Intent i = new Intent(MusicPlayerActivity.this, FloatingWindow.class);
        Intent i2 = new Intent(MusicPlayerActivity.this, FloatingWindowSearch.class);
        // Both floating-window services are stopped on entry, so the song plays only on this
        // screen and not also in an overlay.
        stopService(i);
        stopService(i2);
        tv_song_name = findViewById(R.id.tv_song_name);
        tv_song_artist = findViewById(R.id.tv_song_artist);
        tv_pip = findViewById(R.id.tv_pip);
        tv_close = findViewById(R.id.tv_close);
        tv_play_pause = findViewById(R.id.tv_play_pause);
        tv_next = findViewById(R.id.tv_next);
        tv_previous = findViewById(R.id.tv_previous);
        layout_share = findViewById(R.id.layout_share);
        layout_shuffle = findViewById(R.id.layout_shuffle);
        layout_shuffle_2 = findViewById(R.id.layout_shuffle_2);
        layout_add_playlist = findViewById(R.id.layout_add_playlist);
        layout_add_playlist_2 = findViewById(R.id.layout_add_playlist_2);

        layout_song_info = findViewById(R.id.layout_song_info);
        card_player_controls = findViewById(R.id.card_player_controls);
        recycler_playlist_songs = findViewById(R.id.recycler_playlist_songs);
        playerView = findViewById(R.id.youtube_player_view);

        // Releases the player before finishing, so the embedded player is torn down before the
        // activity goes away.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClosed = true;
                playerView.release();
                finish();
            }
        });

        // Shuffles videoList in place and refreshes the list, then clears playedVideos so
        // auto-advance can reach every song again. The new first item becomes songPosition 0 and
        // plays from the start. This needs a non-empty videoList.
        layout_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playedVideos.clear();
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();
                // The video id is everything after the first '='. For a URL ending in "?v=abc123"
                // it is "abc123". With no '=', indexOf returns -1, so index + 1 is 0 and the whole
                // URL is used.
                int index = videoList.get(0).getSong_url().indexOf("=");
                songPosition =  0;
                song_time = "0";
                songId = videoList.get(0).getId();
                song_url = videoList.get(0).getSong_url();
                songName = videoList.get(0).getSong_name();
                songImage = videoList.get(0).getSong_image();
                songArtist = videoList.get(0).getArtist_name();
                playVideo(videoList.get(0).getSong_url().substring(index + 1, videoList.get(0).getSong_url().length()),videoList.get(0).getSong_name());
            }
        });

        // Same steps as layout_shuffle, for the second shuffle button that onCurrentSecond makes
        // visible once playback starts.
        layout_shuffle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playedVideos.clear();
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();
                int index = videoList.get(0).getSong_url().indexOf("=");
                songPosition =  0;
                song_time = "0";
                songId = videoList.get(0).getId();
                song_url = videoList.get(0).getSong_url();
                songName = videoList.get(0).getSong_name();
                songImage = videoList.get(0).getSong_image();
                songArtist = videoList.get(0).getArtist_name();
                playVideo(videoList.get(0).getSong_url().substring(index + 1, videoList.get(0).getSong_url().length()),videoList.get(0).getSong_name());
            }
        });


        // Steps back one index. With songPosition 3, pos is 2, that song loads from 0, and
        // songPosition is then decremented to 2. At songPosition 0 the toast is shown instead.
        tv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(videoList.size() >= songPosition && songPosition != 0) {
                    int pos  = songPosition - 1;
                    song_time = "0";
                    int index     = videoList.get(pos).getSong_url().indexOf("=");
                    String yTID   = videoList.get(pos).getSong_url().substring(index + 1, videoList.get(pos).getSong_url().length());
                    song_url      = videoList.get(pos).getSong_url();
                    songId        = videoList.get(pos).getId();
                    songName      = videoList.get(pos).getSong_name();
                    songImage     = videoList.get(pos).getSong_image();
                    songArtist    = videoList.get(pos).getArtist_name();
                    playVideo(yTID,videoList.get(pos).getSong_name());
                    songPosition--;
                } else {
                    Utils.showToast(MusicPlayerActivity.this,"First song in list");
                }
            }
        });

        // Steps forward only while a next index exists. With 5 songs and songPosition 3, 5 > 4, so
        // index 4 plays and songPosition becomes 4. At songPosition 4 the test 5 > 5 fails and the
        // toast is shown.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("size",String.valueOf(videoList.size()));
                Log.e("songPosition",String.valueOf(songPosition));
                if(videoList.size() > songPosition + 1) {
                    song_time = "0";
                    int pos = songPosition + 1;
                    int index     = videoList.get(pos).getSong_url().indexOf("=");
                    String yTID   = videoList.get(pos).getSong_url().substring(index + 1, videoList.get(pos).getSong_url().length());
                    song_url      = videoList.get(pos).getSong_url();
                    songId        = videoList.get(pos).getId();
                    songName      = videoList.get(pos).getSong_name();
                    songImage     = videoList.get(pos).getSong_image();
                    songArtist    = videoList.get(pos).getArtist_name();
                    playVideo(yTID,videoList.get(pos).getSong_name());
                    songPosition++;
                } else {
                    Utils.showToast(MusicPlayerActivity.this,"Last song in list");
                }
            }
        });

        // Toggles playback using the last reported state: while playing it pauses, while paused it
        // plays. Any other state, such as buffering or ended, makes the tap do nothing.
        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player_state == 1)
                    player.pause();
                if (player_state == 2)
                    player.play();
            }
        });


        // Starts the playlist request and then opens the popup right away. The popup creates
        // playlistAdapter before the asynchronous PlaylistList response arrives and calls
        // notifyDataSetChanged on it.
        layout_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlaylists();
                add_playlist_popup();
            }
        });

        layout_add_playlist_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlaylists();
                add_playlist_popup();
            }
        });

        // Pauses the embedded player before handing off to the floating window, which receives
        // song_time as the second to resume from.
        tv_pip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null)
                    player.pause();
                checkDrawOverlayPermission();
            }
        });
        // All list, adapter and player setup below depends on the "is_song" extra; without it none
        // of these are created.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("is_song")) {
                song_url = bundle.getString("Song_url");
                songId = bundle.getString("songId");
                songName = bundle.getString("Song_name");
                songImage = bundle.getString("Song_image");
                songPosition = bundle.getInt("songPosition");
                songArtist = bundle.getString("Song_Artist");
                songArtistImage = bundle.getString("Song_Artist_image");
                // the video id is the part of the song url after '='
                int index = song_url.indexOf("=");
                yTiD = song_url.substring(index + 1, song_url.length());
                // songPosition, read above from the same extras, must be a valid index into this
                // list for previous and next to step correctly.
                videoList = bundle.getParcelableArrayList("song_list");

                // Row callbacks: a tap replaces the current song; the dots button opens the
                // per-song options popup.
                songsFullAdapter = new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(Video song, int position) {
                        // A tapped row plays at once from 0 and becomes songPosition, so
                        // previous/next count from it.
                        int index = song.getSong_url().indexOf("=");
                        String song_keyId = song.getSong_url().substring(index + 1, song.getSong_url().length());
                        song_url = song.getSong_url();
                        songId = song.getId();
                        songName = song.getSong_name();
                        songImage = song.getSong_image();
                        songArtist = song.getArtist_name();
                        songPosition = position;
                        song_time = "0";
                        playVideo(song_keyId, song.getSong_name());
                    }

                    @Override
                    public void onDotClick(Video video) {
                        // songId is switched to the dotted row's song, so the popup's
                        // add-to-playlist action adds that song rather than the one playing.
                        songId = video.getId();
                        dot_menu_popup(video);
                    }
                });

                // A one-column vertical GridLayoutManager lays the rows out as a plain vertical
                // list.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(MusicPlayerActivity.this, 1, GridLayoutManager.VERTICAL, false);
                recycler_playlist_songs.setItemAnimator(new DefaultItemAnimator());
                recycler_playlist_songs.setLayoutManager(gridLayoutManager);
                recycler_playlist_songs.setAdapter(songsFullAdapter);

                if (videoList != null) {
                    Log.e("Video List size", String.valueOf(videoList.size()));
                    Log.e("Video List", videoList.get(0).getSong_name());
                    songsFullAdapter.notifyDataSetChanged();
                }


                // A launch marked "is_floating" also carries song_time. playVideo then resumes
                // from that second instead of 0, for example "42.5" resumes at 42.5 s.
                Bundle bun = getIntent().getExtras();
                if (bun.getBoolean("is_floating")) {
                    is_floating = true;
                    song_time = bun.getString("song_time");
                }
                // The player is initialized only after yTiD, songName and song_time are set,
                // because onReady plays yTiD with those values.
                initYoutubePlayerView();
            }
        }

        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the playing song's URL as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch this YouTube Music Video in What's the song\n" + song_url + "\n \n Get What's the song https://www.google.com/");
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });

        // Entering full screen hides the controls card, the pip button and the status bar, and
        // sets isFull. Exiting undoes each of these and restores mSystemUiVisibility.
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                Log.e("TAG","onYouTubePlayerEnterFullScreen");
                playerView.enterFullScreen();
                card_player_controls.setVisibility(View.GONE);
                tv_pip.setVisibility(View.GONE);
                isFull = true;
                // LAYOUT_FULLSCREEN together with FULLSCREEN hides the status bar while the video
                // fills the screen.
                mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                // Landscape is requested first. If the user has auto-rotate on
                // (ACCELEROMETER_ROTATION is 1, default 0 when unset), the lock is released to
                // UNSPECIFIED so the sensor decides.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                int auto = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                if (auto == 1){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                Log.e("TAG","onYouTubePlayerExitFullScreen");
                playerView.exitFullScreen();
                card_player_controls.setVisibility(View.VISIBLE);
                tv_pip.setVisibility(View.VISIBLE);
                isFull = false;
                // Restoring mSystemUiVisibility brings the status bar back while keeping the
                // layout extended under the system bars.
                mMainView.setSystemUiVisibility(mSystemUiVisibility);
                // The portrait request is released the same way when auto-rotate is
                // on.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                int auto = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                if (auto == 1){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

        });
    }


    /**
     * Android calls this only for configuration changes the activity handles itself. Landscape
     * switches the player to full screen and hides the controls; portrait reverses that. Any other
     * orientation value changes nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;
        Log.e("newOrientation", String.valueOf(newOrientation));
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.enterFullScreen();
            card_player_controls.setVisibility(View.GONE);
            isFull = true;
            mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if(newOrientation == Configuration.ORIENTATION_PORTRAIT){
            isFull = false;
            playerView.exitFullScreen();
            card_player_controls.setVisibility(View.VISIBLE);
            mMainView.setSystemUiVisibility(mSystemUiVisibility);
        }
    }

    /**
     * Single play entry for every handler. Callers must set song_url, songImage, songArtist and
     * songId first, because the history save reads those fields. It must only run after onReady
     * has assigned player.
     */
    public void playVideo(String id, String name){
            tv_song_name.setText(name);
            tv_song_artist.setText(songArtist);
        Log.e("Playing Video", id);
        Log.e("Playing song_name", name);
        // Chooses where playback starts. From the floating window it resumes at the parsed
        // song_time. Otherwise it starts at 0 and, for a logged-in user, saves the song to
        // history.
        if (is_floating)
            player.loadVideo(id, Float.parseFloat(song_time));
        else {
            player.loadVideo(id, 0f);
            if (session.getLoggedIn())
                save_history(song_url, name, songImage, songArtist, songArtistImage, songId);
        }
        // Recording the id stops the end-of-video scan from picking this song again until a
        // shuffle clears the list.
        if(!playedVideos.contains(id))playedVideos.add(id);
    }

    /**
     * Initializes the embedded player and attaches the listener that drives this screen. player is
     * stored only when onReady fires, and that first onReady plays yTiD.
     */
    private void initYoutubePlayerView() {
        playerView = findViewById(R.id.youtube_player_view);
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new YouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        Log.e("Youtube","Ready");
                        player = youTubePlayer;
                        playVideo(yTiD,songName);
                    }
                    @Override
                    public void onStateChange(int state) {
                        Log.e("Youtube State", String.valueOf(state));
                        // player_state is kept for the play/pause button and for onBackPressed,
                        // which chooses the floating window only while it equals 1.
                        player_state = state;
                        if (state == 1)
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                        if (state == 2)
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_play));
                        // Only the ended state triggers auto-advance. For a list A, B, C where A
                        // and C have played, B at index 1 plays and songPosition becomes 1. If
                        // every id has played, nothing starts.
                        if (state == 0){
                            // on end, play the first song of the list not played yet, from 0
                            for(int i = 0; i < videoList.size(); i++) {
                                int index     = videoList.get(i).getSong_url().indexOf("=");
                                String yTID   = videoList.get(i).getSong_url().substring(index + 1, videoList.get(i).getSong_url().length());
                                if(!playedVideos.contains(yTID)){
                                    song_url      = videoList.get(i).getSong_url();
                                    songId        = videoList.get(i).getId();
                                    songName      = videoList.get(i).getSong_name();
                                    songImage     = videoList.get(i).getSong_image();
                                    songArtist    = videoList.get(i).getArtist_name();
                                    song_time     = "0";
                                    songPosition  = i;
                                    playVideo(yTID,videoList.get(i).getSong_name());
                                    break;
                                }
                            }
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
                    public void onCurrentSecond(float second) {
                        // Called repeatedly during playback, so song_time always holds the latest
                        // second for the floating-window handoff. Outside full screen each call
                        // also makes the controls, the pip button and the second shuffle and add
                        // buttons visible.
                        song_time = String.valueOf(second);
                        if(!song_time.equalsIgnoreCase("0") & !isFull){
                            tv_pip.setVisibility(View.VISIBLE);
                            card_player_controls.setVisibility(View.VISIBLE);
                            layout_add_playlist_2.setVisibility(View.VISIBLE);
                            layout_shuffle_2.setVisibility(View.VISIBLE);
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
     * Bottom popup of options for one row. It shares that row's song, adds it to playlists through
     * the same flow as the add buttons, or, for the next item, only shows a toast. The add item is
     * hidden when nobody is logged in.
     */
    public void dot_menu_popup(Video video){
        LayoutInflater ll_inflater = (LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
        final View layout = ll_inflater.inflate(R.layout.popup_menu_options, null, false);
        popup_menu_options = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next     = layout.findViewById(R.id.tv_next);
        tv_add_playlist = layout.findViewById(R.id.tv_add_playlist);
        tv_share        = layout.findViewById(R.id.tv_share);

        if(!session.getLoggedIn()){
            tv_add_playlist.setVisibility(View.GONE);
        }
        // Dimming is applied before the popup is shown and cleared in the dismiss listener, so
        // every way of closing the popup undoes the dim.
        Utils.applyDim(root, (float) 0.7);
        popup_menu_options.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Utils.showToast(MusicPlayerActivity.this,"Next Song");
            }
        });

        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                getPlaylists();
                add_playlist_popup();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text is built from string resources around the row's own URL, not the
                // playing song's URL.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song) + "\n" + video.getSong_url() + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(shareIntent, "Share"));
                popup_menu_options.dismiss();
            }
        });


        popup_menu_options.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Pauses first in every case. While playing it moves playback to the floating window, subject
     * to overlay permission; in any other state it leaves the screen normally.
     */
    @Override
    public void onBackPressed() {
        if (player != null)
            player.pause();
        if (player_state == 1)
            checkDrawOverlayPermission();
        else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Bottom popup that lists the user's playlists with checkboxes. It builds a new adapter over
     * playlistList each time it opens, and the PlaylistList response fills that list and notifies
     * this adapter.
     */
    public void add_playlist_popup(){
        LayoutInflater ll_inflater = (LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
        final View layout = ll_inflater.inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        recycler_playlist   = layout.findViewById(R.id.recycler_playlist);
        tv_add_new          = layout.findViewById(R.id.tv_add_new);
        tv_add_to_playlist  = layout.findViewById(R.id.tv_add_to_playlist);


        // Check and uncheck callbacks keep selectedList matching the ticked rows; a plain row
        // click does nothing.
        playlistAdapter = new PlaylistSelectAdapter(playlistList,this, new PlaylistSelectAdapter.onItemClickListener() {
            @Override
            public void OnChecked(String id) {
                selectedList.add(id);
            }

            @Override
            public void OnUnchecked(String id) {
                selectedList.remove(id);
            }

            @Override
            public void OnClick(Video video) {

            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(MusicPlayerActivity.this, 1,GridLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(gridLayoutManager);
        recycler_playlist.setAdapter(playlistAdapter);

        Utils.applyDim(root, (float) 0.7);
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Emptying selectedList on dismiss keeps ticks from carrying over to the next
                // opening, including after a successful add, which dismisses the popup.
                selectedList.clear();
                Utils.clearDim(root);
            }
        });

        // Swaps this popup for the new-playlist popup; the song is added once the new playlist is
        // created.
        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_add_playlist.dismiss();
                popup_new_playlist();
            }
        });

        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedList.size() > 0){
                    // Builds the comma-joined id string: String.valueOf on a list gives "[12,
                    // 34]", and removing everything except letters, digits and commas leaves
                    // "12,34".
                    String listString = String.valueOf(selectedList);
                    listString = listString.replaceAll("[^a-zA-Z0-9,]","");
                    addSongPlaylist(listString, songId);
                    popup_add_playlist.dismiss();
                }
                else{
                    Utils.showToast(MusicPlayerActivity.this,"Select atleast 1 playlist.");
                }
            }
        });


        popup_add_playlist.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Centered popup that asks for a playlist name. A name must be longer than one character, so
     * "ab" is sent and "a" gets the error.
     */
    public void popup_new_playlist(){
        LayoutInflater ll_inflater = (LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
        final View layout = ll_inflater.inflate(R.layout.popup_new_playlist, null, false);

        popup_new_playlist = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);

        tv_close      = layout.findViewById(R.id.tv_close);
        et_playlist_name    = layout.findViewById(R.id.et_playlist_name);
        tv_create_playlist  = layout.findViewById(R.id.tv_create_playlist);
        recycler_playlist   = layout.findViewById(R.id.recycler_playlist);


        Utils.applyDim(root, (float) 0.7);
        popup_new_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
            }
        });

        tv_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
                // A valid name goes to addPlaylist; on success getWebResponse adds the current
                // songId to the new playlist.
                if(et_playlist_name.getText().length() > 1)
                addPlaylist(et_playlist_name.getText().toString());

                else
                    et_playlist_name.setError("Enter valid name");
            }
        });
        popup_new_playlist.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }

    /**
     * Rating prompt shown after a playlist is created, as long as the session is not yet marked as
     * rated. Only a rating above 4 is recorded; anything lower shows a thank-you toast. Either way
     * the popup closes.
     */
    public void popup_rating(){
        LayoutInflater ll_inflater = (LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
        final View layout = ll_inflater.inflate(R.layout.popup_rating, null, false);

        popup_rating = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);

        RatingBar rating        = layout.findViewById(R.id.rating);
        TextView not_now        = layout.findViewById(R.id.not_now);


        Utils.applyDim(root, (float) 0.7);
        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rate, boolean b) {
                if(rate > 4) {
                    session.setis_rated(true);
                    // Opens the app's store page through the market: scheme first; if no app
                    // handles that, the web store page opens instead.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack once the user leaves
                    // it; MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate document task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
                else
                {
                    Utils.showToast(MusicPlayerActivity.this,"Thanks for the feedback");
                }
                popup_rating.dismiss();
            }
        });

        not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_rating.dismiss();
            }
        });
        popup_rating.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }

    /**
     * Returns from the overlay-permission settings screen. On M and later the floating window
     * opens only if permission is now granted; otherwise the user stays here with playback paused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Overlay_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this))
                    openFloatingWindow();
            } else {
                openFloatingWindow();
            }

        }
    }

    /**
     * Below M there is no runtime grant for drawing over other apps, so the window opens directly.
     * From M on, a missing grant opens this package's settings screen, and the answer comes back
     * through onActivityResult.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Overlay_REQUEST_CODE);
            } else
                openFloatingWindow();
        } else {
            openFloatingWindow();
        }
    }
    /**
     * Request code that links the overlay-permission request to its result in onActivityResult.
     */
    public static final int Overlay_REQUEST_CODE = 251;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here tears down the embedded player even when the activity ends
        // without the close button.
        playerView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when the screen has turned off; if the screen is still on, as when another
        // app comes to the front, playback keeps running.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive(); // check if screen is on
        if (!isScreenOn && player != null) {
            player.pause();
        }
    }

    /**
     * Moves playback to the FloatingWindow service. It passes the current song, the second
     * reached, the position and the whole list as extras, then finishes, so only the overlay keeps
     * playing.
     */
    private void openFloatingWindow() {
        Intent i = new Intent(MusicPlayerActivity.this, FloatingWindow.class);
        // Any running instance is stopped first so the service starts from these extras.
        stopService(i);
        i.putExtra("songName",songName);
        i.putExtra("songId",songId);
        i.putExtra("song_url",song_url);
        i.putExtra("song_time",song_time);
        i.putExtra("Song_image",songImage);
        i.putExtra("songPosition",songPosition);
        i.putExtra("Song_Artist",songArtist);
        i.putExtra("Song_Artist_image",songArtistImage);
        // The cast holds because videoList is an ArrayList, either from its initializer or from
        // getParcelableArrayList.
        i.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
        i.putExtra("is_song",true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startService(i);
        finish();
    }

    /**
     * GET of the user's playlists with the session token; the response returns as PlaylistList,
     * which hides the loader. When offline, only a toast is shown and no loader opens.
     */
    private void getPlaylists(){
        try{
            if (NetworkUtils.getInstance(MusicPlayerActivity.this).isConnectedToInternet()) {
                GET_TOKEN getData = new GET_TOKEN(MusicPlayerActivity.this, URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, MusicPlayerActivity.this,session.gettoken());
                Utils.showLoading(MusicPlayerActivity.this, false);
                getData.execute();
            } else
                Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts {"name": name} to create a playlist. A 201 answer leads getWebResponse to add the
     * current song to it and possibly show the rating prompt.
     */
    private void addPlaylist(String name){
        JSONObject jsonObject   = new JSONObject();

        try {
            jsonObject.put("name", name);

            if (NetworkUtils.getInstance(MusicPlayerActivity.this).isConnectedToInternet()) {
                POST_TOKEN postData = new POST_TOKEN(MusicPlayerActivity.this, URI.www + "api/playlists/user/", jsonObject, Utils.TYPE.AddPlaylist, MusicPlayerActivity.this, session.gettoken());
                Utils.showLoading(MusicPlayerActivity.this, false);
                postData.execute();
            } else
                Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Request body example: {"playlist_ids": "12,34", "song_id": "<current id>"}. The ids travel
     * as one comma-joined string, not as a JSON array.
     */
    private void addSongPlaylist(String playlist_ids, String song_id){
        JSONObject jsonObject   = new JSONObject();

        try {
            jsonObject.put("playlist_ids", playlist_ids);
            jsonObject.put("song_id", song_id);

            if (NetworkUtils.getInstance(MusicPlayerActivity.this).isConnectedToInternet()) {
                POST_TOKEN postData = new POST_TOKEN(MusicPlayerActivity.this, URI.www + "api/playlists/user/songs", jsonObject, Utils.TYPE.AddSongPlaylist, MusicPlayerActivity.this, session.gettoken());
                Utils.showLoading(MusicPlayerActivity.this, false);
                postData.execute();
            } else
                Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts one recently_played entry: the song's URL and name at the top level, and its artist,
     * image and id under song_info. No loader is shown, and getWebResponse has no SaveHistory
     * case, so the answer is not acted on.
     */
    private void save_history(String url, String name, String content_url,String artist_name, String artist_image, String song_id){
        JSONObject jsonObject   = new JSONObject();
        JSONObject song_info  = new JSONObject();

        try {
            song_info.put("artist_name", artist_name);
            song_info.put("artist_image", artist_image);
            song_info.put("content_url", content_url);
            song_info.put("song_id", song_id);

            jsonObject.put("url", url);
            jsonObject.put("name", name);
            jsonObject.put("song_info", song_info);
            jsonObject.put("type_of_history", "recently_played");

            if (NetworkUtils.getInstance(MusicPlayerActivity.this).isConnectedToInternet()) {
                POST_TOKEN postData = new POST_TOKEN(MusicPlayerActivity.this, URI.www + "api/playlists/user/history", jsonObject, Utils.TYPE.SaveHistory, MusicPlayerActivity.this, session.gettoken());
                postData.execute();
            } else
                Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(MusicPlayerActivity.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Handles responses by request type. Each handled case hides the loader first, then acts only
     * on its own success code: 200 for the playlist list and for adding a song, 201 for creating a
     * playlist. Other codes, and exceptions, which are only printed, leave the screen's data as it
     * was.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type,int response_code) {
        switch (type){
            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if(response_code == 200){
                        playlistList.clear();
                        // Each element must have name, id and content_type_name. A missing key
                        // throws, which stops the loop with the rows read so far kept and skips
                        // notifyDataSetChanged.
                        JSONArray arr = new JSONArray(result);
                        for (int i = 0; i < arr.length(); i++) {
                            Video playlist = new Video();
                            JSONObject object = arr.getJSONObject(i);
                            playlist.setPlaylist_name(object.getString("name"));
                            playlist.setId(object.getString("id"));
                            playlist.setContent_type(object.getString("content_type_name"));
                            playlistList.add(playlist);
                        }
                        playlistAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case AddPlaylist:
                try{
                    Utils.hideLoading();
                    if(response_code == 201){
                        JSONObject obj = new JSONObject(result);
                        Utils.showToast(MusicPlayerActivity.this,"Playlist created");
                        // Uses the new playlist's id from the response at once to add the current
                        // song, which starts a second POST handled under AddSongPlaylist.
                        addSongPlaylist(obj.getString("id"), songId);
                        if(!session.getis_rated()){
                            popup_rating();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case AddSongPlaylist:
                try{
                    Utils.hideLoading();
                    if(response_code == 200){
                        Utils.showToast(MusicPlayerActivity.this,"Added to Playlist");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
}
