/*
 * Shows the songs of a playlist named in the launching intent, loads them from the server, and
 * lets the user play them in order, shuffled, or from a tapped row by opening MusicPlayerActivity
 * with the whole list. A per-song menu can queue the song to play next, share its URL, or add it
 * to the user's existing or newly created playlists. Requests are started by getSongs,
 * getPlaylists, addPlaylist and addSongPlaylist, and each passes this activity as the Result
 * callback. Every reply comes back through getWebResponse, which switches on the request type to
 * fill videoList or playlistList, or to chain the next call. State shared between the popups and
 * the replies lives in fields: songId holds the song whose menu was last opened, and selectedList
 * holds the playlist IDs checked in the add-to-playlist popup.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity and network callback in one. It implements Result, so each request it starts reports
 * back to its own getWebResponse.
 */
public class TrendingSongPlaylist extends AppCompatActivity implements Result {

    /**
     * recycler_playlist is reassigned to a view from whichever popup layout was inflated last, so
     * it points to the current popup's list and not to anything in the activity layout.
     */
    private RecyclerView recycler_playlist_songs, recycler_playlist;
    private TextView back, tv_next, tv_add_playlist, tv_share,tv_create_playlist,tv_close,tv_header_name,tv_shuffle,tv_playlist_name,tv_add_new,tv_add_to_playlist;
    private PopupWindow popup_menu_options, popup_add_playlist, popup_new_playlist,popup_rating;
    private RelativeLayout layout_play;
    /**
     * The same list instance is handed to SongsFullAdapter and to the player intents. It is
     * cleared and refilled in place, and shuffled in place, and the adapter is notified each time
     * instead of being replaced.
     */
    private List<Video> videoList = new ArrayList<>();;
    /**
     * Holds the user's playlists for the add-to-playlist popup. Each playlist is stored as a
     * Video, using only its name, id and content type.
     */
    private List<Video> playlistList = new ArrayList<>();
    /**
     * songId is set when a row's menu is opened and read later by both add-to-playlist paths,
     * including the chained call after a new playlist is created. It therefore must still hold
     * that song when those replies arrive.
     */
    private String songId = "", content_type = "", id = "";
    private Intent intent;
    private EditText et_playlist_name;
    /**
     * Holds the IDs of the playlists checked in the add-to-playlist popup. It is emptied whenever
     * that popup is dismissed.
     */
    private List<String> selectedList=new ArrayList<>();
    private ImageView image_playlist;
    private FloatingWindow floatingWindow = new FloatingWindow();
    /**
     * Cleared before each ping and set by the "pong" receiver. Decides whether "play next" queues
     * through FloatingWindow or opens the player.
     */
    boolean serviceRunning = false;
    private ViewGroup root;
    private SongsFullAdapter songsFullAdapter;
    private PlaylistSelectAdapter playlistAdapter;
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_song_playlist);

        session = new Session(this);

        // The decor view's root is what Utils.applyDim and Utils.clearDim work on for every popup,
        // so the dim covers the whole window.
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        back = findViewById(R.id.back);
        tv_playlist_name = findViewById(R.id.tv_playlist_name);
        tv_header_name = findViewById(R.id.tv_header_name);
        tv_shuffle = findViewById(R.id.tv_shuffle);
        layout_play = findViewById(R.id.layout_play);
        image_playlist = findViewById(R.id.image_playlist);
        recycler_playlist_songs = findViewById(R.id.recycler_playlist_songs);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Plays the list from the top: song 0 goes into the single-song extras, and the full list
        // goes with it so the player can move on to the next songs. With an empty list the handler
        // returns before calling get(0).
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoList.isEmpty()) {
                    return;
                }
                intent = new Intent(TrendingSongPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("songPosition", 0);
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());
                intent.putParcelableArrayListExtra("song_list",(ArrayList<? extends Parcelable>)videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        tv_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoList.isEmpty()) {
                    return;
                }
                // Shuffling reorders videoList itself, so the list on screen and the list sent to
                // the player share the new order. Position 0 then is whichever song the shuffle
                // put first.
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();
                intent = new Intent(TrendingSongPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("songPosition", 0);
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());
                intent.putParcelableArrayListExtra("song_list",(ArrayList<? extends Parcelable>)videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        // The list is only loaded when the intent carries is_playlist set to true. If it does not,
        // the activity shows an empty list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("is_playlist")) {
                tv_playlist_name.setText(bundle.getString("playlist_name"));
                tv_header_name.setText(bundle.getString("playlist_name"));
                // Only starts the request; the songs arrive later in getWebResponse under
                // SongList. Because the adapter built below wraps this same videoList, refilling
                // the list there and notifying the adapter updates the view.
                getSongs(bundle.getString("content_type"),bundle.getString("id"));
                if (bundle.containsKey("content_thumb_nail")) {
                    try {
                        // A missing or unloadable thumbnail leaves the placeholder image, and any
                        // exception from Picasso here is swallowed.
                        Picasso.get().load(bundle.getString("content_thumb_nail")).into(image_playlist);
                    } catch (Exception e) {
                    }
                }
            }
        }

        songsFullAdapter = new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video data, int position) {
                // Unlike the play and shuffle buttons, a tapped row passes its own adapter
                // position. The player then starts at that song within the full list.
                intent = new Intent(TrendingSongPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", data.getSong_name());
                intent.putExtra("Song_url", data.getSong_url());
                intent.putExtra("songId", data.getId());
                intent.putExtra("Song_image", data.getSong_image());
                intent.putExtra("Song_Artist", data.getArtist_name());
                intent.putExtra("Song_Artist_image", data.getArtist_image());
                intent.putExtra("is_song", true);
                intent.putExtra("songPosition", position);
                intent.putParcelableArrayListExtra("song_list",(ArrayList<? extends Parcelable>)videoList);
                startActivity(intent);
            }

            @Override
            public void onDotClick(Video data) {
                // Stores the song before the menu opens, because the add-to-playlist flow reads
                // songId and not the Video passed here.
                songId = data.getId();
                dot_menu_popup(data);
            }
        });
        RecyclerView.LayoutManager layout = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist_songs.setLayoutManager(layout);
        recycler_playlist_songs.setAdapter(songsFullAdapter);

    }

    /**
     * Builds a fresh bottom popup each time a row's menu is tapped. The popup has three actions:
     * play next, add to playlist, and share. The window is dimmed while it shows and undimmed by
     * the dismiss listener, so every path that closes it has to go through dismiss.
     */
    public void dot_menu_popup(Video data) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_menu_options, null, false);
        popup_menu_options = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next = popupView.findViewById(R.id.tv_next);
        tv_add_playlist = popupView.findViewById(R.id.tv_add_playlist);
        tv_share = popupView.findViewById(R.id.tv_share);

        // Adding to a playlist needs the session token, so the option is hidden for users who are
        // not logged in.
        if (!session.getLoggedIn()){
            tv_add_playlist.setVisibility(View.GONE);
        }
        Utils.applyDim(root, 0.7f);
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
                // The queued copy carries only name, URL, id and image; artist fields are not
                // copied onto it.
                Video video = new Video();
                video.setSong_name(data.getSong_name());
                video.setSong_url(data.getSong_url());
                video.setId(data.getId());
                video.setSong_image(data.getSong_image());
                List<Video> playlist = new ArrayList<>();
                playlist.add(video);

                //play next
                LocalBroadcastManager.getInstance(TrendingSongPlaylist.this).registerReceiver(pong, new IntentFilter("pong"));
                // The "pong" receiver is registered just above, before this ping goes out, so a
                // reply is caught. sendBroadcastSync runs the receivers before it returns, so
                // serviceRunning is only true at the check below if "pong" arrived during that
                // call.
                serviceRunning = false;
                LocalBroadcastManager.getInstance(TrendingSongPlaylist.this).sendBroadcastSync(new Intent("ping"));
                LocalBroadcastManager.getInstance(TrendingSongPlaylist.this).unregisterReceiver(pong);
                if (serviceRunning){
                    // A player answered the ping, so the one-song list is sent to FloatingWindow
                    // with is_song_add set to true. It is queued there instead of opening a new
                    // player screen.
                    startService(new Intent(TrendingSongPlaylist.this, FloatingWindow.class).putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) playlist)
                            .putExtra("is_song_add", true)
                            .putExtra("is_song", false));
                } else {
                    // No player answered, so this opens the player on the chosen song with the
                    // whole page list. No songPosition extra is sent on this path.
                    intent = new Intent(TrendingSongPlaylist.this, MusicPlayerActivity.class);
                    intent.putExtra("Song_name", data.getSong_name());
                    intent.putExtra("Song_url", data.getSong_url());
                    intent.putExtra("songId", data.getId());
                    intent.putExtra("Song_image", data.getSong_image());
                    intent.putExtra("Song_Artist", data.getArtist_name());
                    intent.putExtra("Song_Artist_image", data.getArtist_image());
                    intent.putParcelableArrayListExtra("song_list",(ArrayList<? extends Parcelable>)videoList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
            }
        });


        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                // Starts the playlist request and shows the popup at once. The popup appears empty
                // until the PlaylistList reply fills playlistList and notifies playlistAdapter.
                getPlaylists();
                add_playlist_popup();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // The shared text is made of localized strings around the song's URL, one per
                // line. The subject is left empty.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song) + "\n" + data.getSong_url() + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });

        popup_menu_options.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Shows the user's playlists with check boxes and sends the checked ones, together with
     * songId, in a single request. Choosing to add a new playlist closes this popup, which also
     * clears the selection, and opens popup_new_playlist.
     */
    public void add_playlist_popup() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);
        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);
        tv_add_new = popupView.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popupView.findViewById(R.id.tv_add_to_playlist);

        playlistAdapter = new PlaylistSelectAdapter(playlistList, this, new PlaylistSelectAdapter.onItemClickListener() {
            @Override
            public void OnChecked(String id) {
                // Each check adds the ID once more. List.remove on a String removes only its first
                // occurrence, so a matching check and uncheck leave the list as it was.
                selectedList.add(id);
            }

            @Override
            public void OnUnchecked(String id) {
                selectedList.remove(id);
            }

            @Override
            public void OnClick(Video data) {

            }
        });
        RecyclerView.LayoutManager layout = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(layout);
        recycler_playlist.setAdapter(playlistAdapter);

        Utils.applyDim(root, 0.7f);
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing here means a later opening of the popup starts with no stale selection,
                // whether it closed by submitting, by adding a new playlist, or by a back press.
                selectedList.clear();
                Utils.clearDim(root);
            }
        });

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
                if (selectedList.size()>0){
                    // String.valueOf turns the list into text such as "[12, 7]". The regex then
                    // drops every character that is not an ASCII letter, digit or comma, which
                    // leaves "12,7", the comma-joined form sent as playlist_ids.
                    String list = String.valueOf(selectedList).replaceAll("[^a-zA-Z0-9,]", "");
                    addSongPlaylist(list,songId);
                    popup_add_playlist.dismiss();
                } else {
                    // Nothing is sent and the popup stays open until at least one playlist is
                    // checked.
                    Utils.showToast(TrendingSongPlaylist.this, "Select atleast 1 playlist.");
                }

            }
        });


        popup_add_playlist.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A centered dialog for naming a new playlist. Creating one also adds the current songId to it
     * once the server replies, through the AddPlaylist case in getWebResponse.
     */
    public void popup_new_playlist() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_new_playlist, null, false);
        popup_new_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);
        tv_close = popupView.findViewById(R.id.tv_close);
        et_playlist_name = popupView.findViewById(R.id.et_playlist_name);
        tv_create_playlist = popupView.findViewById(R.id.tv_create_playlist);
        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);

        Utils.applyDim(root, 0.7f);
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
                // The name needs at least two characters: "A" is rejected and "Ab" is accepted.
                // The popup is dismissed before this check runs, on both branches.
                if (et_playlist_name.getText().length()>1){
                    addPlaylist(et_playlist_name.getText().toString());
                }
                else {
                    et_playlist_name.setError("Enter valid name");
                }
            }
        });

        popup_new_playlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks for a store rating. Only a rating above 4 counts as positive, for example 4.5 or 5; a
     * rating of 4.0 only shows a thanks toast. Any change to the rating, or the not-now button,
     * closes the popup.
     */
    public void popup_rating() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_rating, null, false);
        popup_rating = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);

        RatingBar ratingBar = popupView.findViewById(R.id.rating);
        TextView not_now = popupView.findViewById(R.id.not_now);

        Utils.applyDim(root, 0.7f);
        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating > 4){
                    // The flag is set before the store is opened, so the AddPlaylist reply never
                    // shows this prompt again, even if no store can be opened.
                    session.setis_rated(true);
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store listing as a separate task that does not stay in
                    // the history.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        // Without a store app the first startActivity throws, and the web listing
                        // is opened instead. finish is skipped on this path, so the activity stays
                        // open.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                } else {
                    Utils.showToast(TrendingSongPlaylist.this,"Thanks for the feedback");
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

        popup_rating.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }


    /**
     * Loads the playlist's songs. content_type and id are put into the query string as given,
     * without encoding. The reply is handled by the SongList case. When offline, only a toast is
     * shown and no loading indicator appears. Once a request is started, the loading indicator is
     * hidden by getWebResponse or by the catch block here.
     */
    private void getSongs(String content_type, String id) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                GET getValue = new GET(this, URI.www + "api/playlists/songs/trending?content_type=" + content_type + "&object_id=" + id, Utils.TYPE.SongList, this);
                Utils.showLoading(this, false);
                getValue.execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches the logged-in user's playlists with the session token. The reply fills playlistList
     * under the PlaylistList case.
     */
    private void getPlaylists() {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                GET_TOKEN getValue = new GET_TOKEN(this, URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, this,session.gettoken());
                Utils.showLoading(this, false);
                getValue.execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends {"name": name} with the session token. A 201 reply is handled in the AddPlaylist case,
     * which then adds songId to the new playlist.
     */
    private void addPlaylist(String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN postToken = new POST_TOKEN(this, URI.www + "api/playlists/user/", jsonObject, Utils.TYPE.AddPlaylist, this, session.gettoken());
                Utils.showLoading(this, false);
                postToken.execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * list may hold one ID, from a newly created playlist, or several comma-joined IDs from the
     * multi-select popup. Either way it is sent as a single playlist_ids string beside song_id.
     */
    private void addSongPlaylist(String list, String songId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playlist_ids", list);
            jsonObject.put("song_id",songId);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN postToken = new POST_TOKEN(this, URI.www + "api/playlists/user/songs", jsonObject, Utils.TYPE.AddSongPlaylist, this,session.gettoken() );
                Utils.showLoading(this, false);
                postToken.execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type, int statusCode) {
        switch (type) {
            case SongList:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        // The list is cleared only after a 200 reply, so a failed request keeps
                        // the songs already shown. A missing key throws part-way through the loop,
                        // which leaves the entries parsed so far in the list with no adapter
                        // notification.
                        videoList.clear();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            video.setSong_image(jsonObject.getString("thumb_nail"));
                            video.setSong_name(jsonObject.getString("name"));
                            video.setSong_url(jsonObject.getString("url"));
                            video.setId(jsonObject.getString("id"));
                            videoList.add(video);
                        }
                        songsFullAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Playlists reuse the Video model: name goes to playlist_name, and content_type_name
            // goes to content_type.
            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        playlistList.clear();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            video.setPlaylist_name(jsonObject.getString("name"));
                            video.setId(jsonObject.getString("id"));
                            video.setContent_type(jsonObject.getString("content_type_name"));
                            playlistList.add(video);
                        }
                        playlistAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case AddPlaylist:
                try {
                    Utils.hideLoading();
                    // The create call succeeds with 201, not 200. The id of the new playlist is
                    // read from the reply and used straight away as the only playlist_ids value
                    // for the current songId.
                    if (statusCode == 201) {
                        JSONObject jsonObject = new JSONObject(result);
                        Utils.showToast(this,"Playlist created");
                        // This starts a second request, which shows the loading indicator again.
                        // Its reply arrives under AddSongPlaylist.
                        addSongPlaylist(jsonObject.getString("id"),songId);
                        // The rating prompt opens right after a playlist is created, for users who
                        // have not rated yet.
                        if (!session.getis_rated()){
                            popup_rating();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case AddSongPlaylist:
                try {
                    Utils.hideLoading();
                    // Only a 200 reply produces the toast. Other codes close the loading indicator
                    // without any message.
                    if (statusCode == 200) {
                        Utils.showToast(this,"Added to Playlist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Adds nothing beyond the base class. The pong receiver is not registered at this point,
        // so there is nothing to release here.
        super.onPause();
    }

    /**
     * Registered only for the length of the synchronous ping in the play-next handler, and then
     * unregistered. It receives replies only within that window.
     */
    private BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true; //listening for pong is same as service running
        }
    };
}
