/*
 * Shows one recognised song from values passed in the launching intent (title, artist, album,
 * release date, lyrics and a JSON array of streaming links) and plays its video in an embedded
 * YouTube player. onCreate binds the views and fills the text. It also parses the media array into
 * per-provider URLs and the shared yt_id, starts a lyrics search for more songs by the artist,
 * saves a history entry when the user is logged in, and initialises the player, whose onReady then
 * calls playVideo. Search replies come back through getWebResponse and fill a three-column grid;
 * tapping a tile reparses that song's media and plays it in the same player. The share, repeat,
 * play/pause and rating controls all read or change fields held by the activity.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.SongByArtistAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_AUDD;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.api.services.youtube.YouTube;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Result so that the GET_AUDD and POST_TOKEN requests started here deliver their
 * replies to getWebResponse, tagged with the Utils.TYPE passed when each request was built.
 */
public class SongResultActivity extends AppCompatActivity implements Result {

    public static final String API_KEY = "YOUR_API_KEY";
    private static final long NUMBER_OF_VIDEOS_RETURNED = 3;
    private static YouTube youtube;
    private YouTubePlayerView youtube_player;
    private RelativeLayout layout_player, layout_youtube, layout_google_music, layout_vimeo, layout_apple_music, layout_spotify, layout_soundcloud, layout_top_songs;
    private RelativeLayout layout_share_message, layout_share_fb, layout_share_mail, layout_share_twitter, layout_share_whatsapp;
    private CardView card_providers, card_lyrics;
    private String songName = "";
    private TextView tv_song_name, tv_song_artist, tv_song_title, tv_album_name, tv_header_listen_with, tv_lyrics, tv_play_pause, tv_add_playlist, tv_share, tv_read_lyrics, tv_top_song_artist, tv_artist_name, tv_song_release_date;
    private TextView back;
    /**
     * yt_id is the video id used by playVideo, every share message and the YouTube button. It
     * starts empty and is replaced whenever a media entry with provider "youtube" is parsed, in
     * onCreate or on a tile tap.
     */
    private String yt_id = "", yt_url;
    /**
     * Assigned only in onReady, so any call that reaches player.loadVideo, pause or play needs the
     * player to have reported ready first.
     */
    private YouTubePlayer player;
    /**
     * Starts at 0, so a tap on play/pause before any state callback does nothing.
     */
    private int player_state = 0;
    /**
     * Filled from intent extras in onCreate; artist is set only when has_artist is true, and that
     * is also the only case in which getSongsByArtist runs, so the filter in getWebResponse always
     * has an artist to compare against.
     */
    private String artist, title, album, release_date, lyrics, artist_picture_big, album_cover_medium;
    /**
     * Set only from media entries of the matching provider; each provider button opens whatever
     * value its field holds at the time of the click.
     */
    private String spotify_url, soundcloud_url, apple_music_url;
    /**
     * Session supplies the login flag, auth token, rated flag and the search counter that decides
     * when the rating popup appears.
     */
    private Session session;
    private ImageView image_artist;
    private String output = "";
    /**
     * Backing list handed to the adapter; getWebResponse clears and refills it, then calls
     * notifyDataSetChanged.
     */
    private List<Video> songByArtist = new ArrayList<>();
    private SongByArtistAdapter songByArtistAdapter;
    private ScrollView layout_scroll;
    /**
     * Toggled by tv_add_playlist and read in onStateChange, where state 0 with repeat on reloads
     * the current video.
     */
    private boolean isRepeating = false;
    /**
     * Decor root view that Utils.applyDim darkens while the rating popup is open and clearDim
     * restores on dismiss.
     */
    private ViewGroup root;
    private PopupWindow popup_rating;
    private RecyclerView recycler_top_songs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_result);

        session = new Session(this);
        back = findViewById(R.id.back);
        // The whole window root is kept so the dim covers everything behind the popup, not only
        // the content layout.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        card_lyrics = findViewById(R.id.card_lyrics);
        card_providers = findViewById(R.id.card_providers);
        image_artist = findViewById(R.id.image_artist);
        tv_song_name = findViewById(R.id.tv_song_name);
        tv_song_artist = findViewById(R.id.tv_song_artist);
        tv_song_release_date = findViewById(R.id.tv_song_release_date);
        tv_lyrics = findViewById(R.id.tv_lyrics);
        tv_header_listen_with = findViewById(R.id.tv_header_listen_with);
        tv_artist_name = findViewById(R.id.tv_artist_name);
        tv_play_pause = findViewById(R.id.tv_play_pause);
        tv_add_playlist = findViewById(R.id.tv_add_playlist);
        tv_share = findViewById(R.id.tv_share);
        tv_song_title = findViewById(R.id.tv_song_title);
        tv_album_name = findViewById(R.id.tv_album_name);
        tv_top_song_artist = findViewById(R.id.tv_top_song_artist);
        tv_read_lyrics = findViewById(R.id.tv_read_lyrics);
        layout_player = findViewById(R.id.layout_player);
        layout_youtube = findViewById(R.id.layout_youtube);
        layout_google_music = findViewById(R.id.layout_google_music);
        layout_vimeo = findViewById(R.id.layout_vimeo);
        layout_apple_music = findViewById(R.id.layout_apple_music);
        layout_spotify = findViewById(R.id.layout_spotify);
        layout_soundcloud = findViewById(R.id.layout_soundcloud);
        layout_top_songs = findViewById(R.id.layout_top_songs);
        layout_share_message = findViewById(R.id.layout_share_message);
        layout_share_fb = findViewById(R.id.layout_share_fb);
        layout_share_mail = findViewById(R.id.layout_share_mail);
        layout_share_twitter = findViewById(R.id.layout_share_twitter);
        layout_share_whatsapp = findViewById(R.id.layout_share_whatsapp);
        layout_scroll = findViewById(R.id.layout_scroll);
        recycler_top_songs = findViewById(R.id.recycler_top_songs);
        // Nested scrolling is turned off so the grid scrolls as part of the outer ScrollView
        // instead of grabbing the gesture itself.
        recycler_top_songs.setNestedScrollingEnabled(false);

        // Lets the lyrics text scroll inside its own bounds once it is capped by setMaxLines.
        tv_lyrics.setMovementMethod(new ScrollingMovementMethod());

        // Any touch on the outer scroll view re-allows interception up the lyrics view's parent
        // chain, undoing what the lyrics listener set, so the page scrolls normally again.
        layout_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tv_lyrics.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // A touch that starts on the lyrics asks every ancestor not to intercept, so a vertical
        // drag scrolls the lyrics text rather than the page. Returning false lets the text view
        // still handle the event itself.
        tv_lyrics.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tv_lyrics.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Every share path builds the same newline-separated text: the check-out string, a YouTube
        // watch URL with the current yt_id, the discover string and the app link. An empty yt_id
        // gives a URL ending in "v=".
        layout_share_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(SongResultActivity.this);

                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song) + "\n" + "https://www.youtube.com/watch?v=" + yt_id + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));

                    if (defaultSmsPackageName != null) {
                        // Can be null in case that there is no default, then the user would be able to choose
                        // any app that support this intent.
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                } else { // Before KitKat, open the sms: uri
                    Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:"));
                    smsIntent.putExtra("sms_body", getString(R.string.cheout_song) + "\n" + "https://www.youtube.com/watch?v=" + yt_id + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
                    startActivity(smsIntent);
                }
            }
        });

        // The Facebook SDK share dialog gets only the watch URL for yt_id; AUTOMATIC mode lets the
        // SDK decide how to show the dialog.
        layout_share_fb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://www.youtube.com/watch?v=" + yt_id))
                        .build();
                ShareDialog shareDialog = new ShareDialog(SongResultActivity.this);
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });

        // Uses the chooser with an empty recipient array, so the user picks the mail app and fills
        // in the address.
        layout_share_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("plain/text");
                shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "What's the song ");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.cheout_song) + "\n" + "https://www.youtube.com/watch?v=" + yt_id + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(shareIntent, "Send Email"));
            }
        });

        layout_share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter(getString(R.string.cheout_song) + "\n" + "https://www.youtube.com/watch?v=" + yt_id + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
            }
        });

        // Targets the WhatsApp package directly. If no activity handles that intent, the catch
        // opens the app's store page in whatever handles a web link.
        layout_share_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song) + "\n" + "https://www.youtube.com/watch?v=" + yt_id + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));

                try {
                    Objects.requireNonNull(SongResultActivity.this).startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                }
            }
        });

        // Toggles between 5 and 15 lines. Any starting max other than exactly 5 makes the first
        // tap set 5, so the layout's initial max lines and the "Read More" label have to agree.
        tv_read_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_lyrics.getMaxLines() == 5) {
                    tv_lyrics.setMaxLines(15);
                    tv_read_lyrics.setText("Read Less");
                } else {
                    tv_lyrics.setMaxLines(5);
                    tv_read_lyrics.setText("Read More");
                }
            }
        });

        // Tapping a tile parses that song's media JSON exactly as onCreate does, but only a
        // YouTube entry also hides the release date and lyrics, scrolls to the top and plays the
        // video. Visibility is only ever set to VISIBLE here, so buttons shown for an earlier song
        // stay shown.
        songByArtistAdapter = new SongByArtistAdapter(songByArtist, this, new SongByArtistAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video song) {
                try {
                    JSONArray mediaArr = new JSONArray(song.getMedia_string());
                    for (int j = 0; j < mediaArr.length(); j++) {
                        JSONObject obj = mediaArr.getJSONObject(j);
                        if (obj.has("provider")) {
                            switch (obj.getString("provider")) {
                                case "youtube":
                                    layout_player.setVisibility(View.VISIBLE);
                                    layout_youtube.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    yt_url = obj.getString("url");
                                    int yt_char_index = yt_url.indexOf("=");
                                    yt_id = yt_url.substring(yt_char_index + 1, yt_url.length());
                                    tv_song_release_date.setVisibility(View.GONE);
                                    card_lyrics.setVisibility(View.GONE);
                                    layout_scroll.fullScroll(View.FOCUS_UP);


                                    // Calls loadVideo on player directly, so this path depends on
                                    // onReady having already assigned player.
                                    playVideo(yt_id, song.getSong_name());
                                    break;

                                case "apple_music":
                                    layout_apple_music.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    apple_music_url = obj.getString("url");
                                    break;

                                case "spotify":
                                    layout_spotify.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    spotify_url = obj.getString("url");
                                    break;

                                case "soundcloud":
                                    layout_soundcloud.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    soundcloud_url = obj.getString("url");
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Three columns, vertical, not reversed; the adapter shares the songByArtist list filled
        // later by getWebResponse.
        GridLayoutManager gridLayout = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recycler_top_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_top_songs.setLayoutManager(gridLayout);
        recycler_top_songs.setAdapter(songByArtistAdapter);

        // Every has_* flag gates its matching value, so a missing flag leaves that view with its
        // layout text. With no extras at all, nothing is filled and initYoutubePlayerView is never
        // called.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("has_artist")) {
                artist = extras.getString("artist_name");
                artist_picture_big = extras.getString("artist_picture_big");
                album_cover_medium = extras.getString("cover_medium");

                // Picasso loads the image asynchronously into image_artist and shows the
                // placeholder until it arrives; the catch only covers errors thrown while the
                // request is being set up.
                try {
                    Picasso.get().
                            load(artist_picture_big).
                            placeholder(R.drawable.dummy_image).
                            into(image_artist);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv_song_artist.setText(artist);
                tv_artist_name.setText(artist);

                // Starts the lyrics search as soon as the artist is known; its reply arrives later
                // in getWebResponse with type MoreSongArtist.
                getSongsByArtist(artist);
                tv_top_song_artist.setText("by " + artist);
            }
            if (extras.getBoolean("has_title")) {
                title = extras.getString("title");
                tv_song_name.setText(title);
                tv_song_title.setText(title);
                // songName feeds playVideo from onReady and repeat, and the history entry; without
                // has_title it stays "".
                songName = extras.getString("title");

            }
            if (extras.getBoolean("has_album")) {
                album = extras.getString("album");
                tv_album_name.setText(album);
            }

            if (extras.getBoolean("has_release_date")) {
                release_date = extras.getString("release_date");
                tv_song_release_date.setText("Released on " + release_date);
            }

            // Without lyrics the whole lyrics card is hidden rather than left empty.
            if (extras.getBoolean("has_lyrics")) {
                lyrics = extras.getString("lyrics");
                tv_lyrics.setText(" " + lyrics);
            } else {
                card_lyrics.setVisibility(View.GONE);
            }

            // Two sources for the video: the media array, where yt_url is the full link and yt_id
            // is cut from it, or, when there is no array, the "yt_url" extra, which is taken as
            // the id itself and from which the watch URL is built.
            if (extras.getBoolean("has_media_string")) {
                String media_string = extras.getString("media_string");

                try {
                    JSONArray mediaArr = new JSONArray(media_string);
                    for (int j = 0; j < mediaArr.length(); j++) {
                        JSONObject obj = mediaArr.getJSONObject(j);
                        if (obj.has("provider")) {
                            switch (obj.getString("provider")) {
                                case "youtube":
                                    layout_player.setVisibility(View.VISIBLE);
                                    layout_youtube.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    yt_url = obj.getString("url");
                                    int yt_char_index = yt_url.indexOf("=");
                                    // Same id extraction as the tile handler: the text after the
                                    // first '=' becomes yt_id.
                                    yt_id = yt_url.substring(yt_char_index + 1, yt_url.length());
                                    break;

                                case "apple_music":
                                    layout_apple_music.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    apple_music_url = obj.getString("url");
                                    break;

                                case "spotify":
                                    layout_spotify.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    spotify_url = obj.getString("url");
                                    break;

                                case "soundcloud":
                                    layout_soundcloud.setVisibility(View.VISIBLE);
                                    card_providers.setVisibility(View.VISIBLE);
                                    tv_header_listen_with.setVisibility(View.VISIBLE);
                                    soundcloud_url = obj.getString("url");
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (extras.getBoolean("has_cover_medium")) {
                    album_cover_medium = extras.getString("cover_medium");
                }
                yt_id = extras.getString("yt_url");
                yt_url = "http://www.youtube.com/watch?v=" + yt_id;
            }

            // Saved once per launch, before the player starts. In the media-array path yt_url is
            // still null when no YouTube entry exists.
            if (session.getLoggedIn()) {
                save_history(yt_url, songName, artist, artist_picture_big, album_cover_medium);
            }

            // Player setup runs last so that yt_id and songName are already set when onReady calls
            // playVideo.
            initYoutubePlayerView();
        }

        layout_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the YouTube app's vnd.youtube scheme first and falls back to the web watch
                // URL when no app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + yt_id));
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + yt_id));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(intent2);
                }
            }
        });

        layout_apple_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apple_music_url));
                startActivity(intent);
            }
        });

        layout_google_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(spotify_url));
                startActivity(intent);
            }
        });

        layout_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(spotify_url));
                startActivity(intent);
            }
        });

        layout_soundcloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(soundcloud_url));
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping while the player is in state 1 pauses it, and tapping in state 2 plays it.
        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either pause or play is chosen from the last reported state; before the player
                // reports one, a tap does nothing. The icon and player_state then update through
                // onStateChange, not here.
                if (player_state == 1) {
                    player.pause();
                }
                if (player_state == 2) {
                    player.play();
                }
            }
        });

        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the icon change here; the restart itself happens in
                // onStateChange when the player reports state 0.
                if (isRepeating) {
                    isRepeating = false;
                    Utils.showToast(SongResultActivity.this, "Repeat Off");
                    tv_add_playlist.setBackground(getDrawable(R.drawable.ic_repeat));
                } else {
                    Utils.showToast(SongResultActivity.this, "Repeating On");
                    isRepeating = true;
                    tv_add_playlist.setBackground(getDrawable(R.drawable.ic_repeat_one));
                }
            }
        });

        // Generic share through the system chooser with the same message text as the other share
        // buttons.
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song) + "\n" + "https://www.youtube.com/watch?v=" + yt_id + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

    }


    /**
     * Shows a centered, focusable rating popup over a 0.7 dim that is cleared in the dismiss
     * listener, so every way of closing the popup restores the screen. Called from playVideo when
     * the search counter hits a prompt value and the user has not rated yet.
     */
    public void popup_rating() {
        View layoutView = ((LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_rating, null, false);
        popup_rating = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);

        RatingBar rating = layoutView.findViewById(R.id.rating);
        TextView not_now = layoutView.findViewById(R.id.not_now);
        Utils.applyDim(root, 0.7f);
        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        // Any change of rating closes the popup. Only a value above 4 marks the user as rated and
        // opens the store; lower values just show a thank-you toast and leave the flag unset, so
        // the prompt can return.
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (v > 4) {
                    session.setis_rated(true);
                    // send the user to the Play Store listing
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_DOCUMENT with MULTIPLE_TASK opens the store in its own task, and
                    // NO_HISTORY keeps it out of the back stack once left.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                        // The activity finishes only when the store app opened; on the browser
                        // fallback it stays.
                        finish();
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }

                } else {
                    Utils.showToast(SongResultActivity.this, "Thanks for the feedback");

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

        // Positioned from the inflated view with CENTER gravity and zero offset, so it sits in the
        // middle of the window.
        popup_rating.showAtLocation(layoutView, Gravity.CENTER, 0, 0);

    }

    /**
     * Advances the session search counter on every call and prompts for a rating on certain
     * counts. Counts of 1 and any multiple of 3 prompt, so the sequence 1, 3, 6, 9 shows it; a
     * count of 0 also matches the modulo branch. Repeat playback passes through here too, so
     * replays advance the counter as well.
     */
    public void playVideo(String yt_id, String song_name) {

        if (session.getSearchCount() == 1) {
            session.setSearchCount(session.getSearchCount() + 1);
            if (!session.getis_rated()) {
                popup_rating();
            }
        } else if (session.getSearchCount() % 3 == 0) {
            session.setSearchCount(session.getSearchCount() + 1);
            if (!session.getis_rated()) {
                popup_rating();
            }
        } else {
            session.setSearchCount(session.getSearchCount() + 1);
        }

        tv_song_name.setText(song_name);
        Log.e("Playing videoId", yt_id);
        Log.e("Playing song_name", song_name);
        // Starts at second 0, so a repeat reload begins the video from the start. player must be
        // non-null, which holds once onReady has run.
        player.loadVideo(yt_id, 0);
    }

    /**
     * Initialises the embedded player asynchronously. When it reports ready, the listener stores
     * it in player and plays the current yt_id; state callbacks then drive the play/pause icon and
     * repeat. Passing true to initialize lets the library handle network events for the view.
     */
    private void initYoutubePlayerView() {

        youtube_player = findViewById(R.id.youtube_player);

        youtube_player.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new YouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        Log.e("Youtube", "Ready");
                        player = youTubePlayer;
                        // First playback happens here rather than in onCreate because player is
                        // only usable after this callback.
                        playVideo(yt_id, songName);
                    }

                    @Override
                    public void onStateChange(int state) {
                        Log.e("Youtube State", String.valueOf(state));
                        // States 1 and 2 are the only ones stored in player_state, so the
                        // play/pause tap never sees any other value and keeps its last valid state
                        // through buffering or other states.
                        if (state == 1) {
                            player_state = state;
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                        }
                        if (state == 2) {
                            player_state = state;
                            tv_play_pause.setBackground(getResources().getDrawable(R.drawable.ic_play));
                        }
                        // State 0 with repeat on reloads the same id from the start through
                        // playVideo.
                        if (state == 0 && isRepeating) {
                            playVideo(yt_id, songName);
                        }

                    }

                    @Override
                    public void onPlaybackQualityChange(@NonNull String s) {
                    }

                    @Override
                    public void onPlaybackRateChange(@NonNull String s) {
                    }

                    @Override
                    public void onError(int i) {
                        Log.e("Youtube Error", String.valueOf(i));
                    }

                    @Override
                    public void onCurrentSecond(float v) {
                    }

                    @Override
                    public void onVideoDuration(float v) {
                    }

                    @Override
                    public void onVideoLoadedFraction(float v) {
                    }

                    @Override
                    public void onVideoId(@NonNull String s) {
                    }

                    @Override
                    public void onApiChange() {
                    }
                });
            }
        }, true);

    }

    /**
     * URL-encodes the artist name into the lyrics search, for example "Daft Punk" becomes
     * "Daft+Punk". Without a connection, or if encoding or the request fails, it shows a toast and
     * no request is made.
     */
    private void getSongsByArtist(String query) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // GET_AUDD is given this activity as the Result, which is how the reply reaches
                // getWebResponse.
                GET_AUDD request = new GET_AUDD(SongResultActivity.this, URI.audd + "findLyrics/?q=" + URLEncoder.encode(query, "UTF-8"), Utils.TYPE.MoreSongArtist, this);
                request.execute();
            } else {
                Utils.showToast(this, this.getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.showToast(this, this.getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends one history record to the user history endpoint with the session token. The org.json
     * put method drops a key whose value is null, so missing artist data, an image or a null url
     * leave their fields out of the record. No branch of getWebResponse handles the SaveHistory
     * reply.
     */
    private void save_history(String url, String name, String artist_name, String artist_image, String content_url) {
        JSONObject history_object = new JSONObject();
        JSONObject song_info = new JSONObject();
        try {
            song_info.put("artist_name", artist_name);
            song_info.put("artist_image", artist_image);
            song_info.put("content_url", content_url);

            history_object.put("url", url);
            history_object.put("name", name);
            history_object.put("song_info", song_info);
            // Tags the record with the source of the search so the server can tell it apart from
            // other history kinds.
            history_object.put("type_of_history", "audd_searched_song");
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(SongResultActivity.this, URI.www + "api/playlists/user/history", history_object, Utils.TYPE.SaveHistory, this, session.gettoken());
                request.execute();
            } else {
                Utils.showToast(this, this.getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, this.getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Handles only MoreSongArtist replies with status code 200 whose JSON status is "success";
     * other types and codes fall through with nothing done.
     */
    @Override
    public void getWebResponse(String output, Utils.TYPE type, int statusCode) {
        switch (type) {
            case MoreSongArtist:
                if (statusCode == 200) {
                    try {
                        // The list is cleared before parsing, so a second reply replaces the grid
                        // instead of adding to it.
                        songByArtist.clear();
                        JSONObject objMain = new JSONObject(output);
                        String status = objMain.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = objMain.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Video video = new Video();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // Strips everything but ASCII letters, digits and spaces, for
                                // example "Don't Stop!" becomes "Dont Stop".
                                video.setSong_name(obj.getString("title").replaceAll("[^a-zA-Z0-9 ]", ""));
                                video.setArtist_name(obj.getString("artist"));
                                // Every tile uses the current artist's picture, not one taken from
                                // the result.
                                video.setSong_image(artist_picture_big);
                                video.setLyrics(obj.getString("lyrics"));
                                video.setMedia_string(obj.getString("media"));

                                // Keeps a result only when the searched artist contains the
                                // result's artist, ignoring case. For example "Daft Punk feat. X"
                                // keeps results by "Daft Punk" but drops those by "Pharrell".
                                if (artist.toLowerCase().contains(obj.getString("artist").toLowerCase()) || (artist.toLowerCase()).equalsIgnoreCase(obj.getString("artist").toLowerCase()))
                                    songByArtist.add(video);
                            }

                            // An empty filtered list hides the whole top-songs section; nothing in
                            // this class shows it again.
                            if (songByArtist.size() == 0) {
                                layout_top_songs.setVisibility(View.GONE);
                            }
                            songByArtistAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // youtube_player is assigned only in initYoutubePlayerView, which runs only when extras
        // were present, hence the null check before releasing.
        if (youtube_player != null) {
            youtube_player.release();
        }
    }

    /**
     * Shares through the official Twitter app when one can handle text/plain, otherwise opens the
     * tweet intent page with the message URL-encoded into its text parameter.
     */
    private void shareTwitter(String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");

        // See if official Twitter app is found
        boolean twitterAppFound = false;
        // Only default-category activities that resolve the send intent are checked; the first one
        // whose package starts with the Twitter app's id is made the explicit target.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                twitterAppFound = true;
                break;
            }
        }

        // As fallback, open the tweet intent url in a browser
        if (!twitterAppFound) {
            // An encoding failure in urlEncode yields "", which opens the tweet page with empty
            // text.
            String tweetUrl = "https://twitter.com/intent/tweet?text=" + urlEncode(message);
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(tweetUrl));
            startActivity(intent);
            Toast.makeText(this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
        } else {
            startActivity(shareIntent);
        }
    }

    /**
     * Returns the form-encoded UTF-8 text, or "" after logging if the encoding is refused.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("dfd", "UTF-8 should always be supported", e);
            return "";
        }
    }

}
