/*
 * Shows the songs of one server-side playlist and lets the user play them, shuffle them, queue a
 * song next, share it, add it to other playlists or remove it. onCreate reads the playlist id and
 * content type from the launching extras and calls getSongs. Every web call passes this activity
 * as the Result callback, so each response comes back through getWebResponse, which uses
 * Utils.TYPE to choose how to refresh the lists and adapters. The popups hand work to each other
 * through shared fields: songId is set when a song's menu opens, and selectedList collects the
 * playlists checked in the add popup.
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
import android.support.v7.app.ActionBar;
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
import com.Player.whatsthesongdevelopment.Adapter.UserPlaylistSongs;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.DELETE_TOKEN;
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
 * Implements Result so that every GET_TOKEN, POST_TOKEN and DELETE_TOKEN request started here
 * reports back through getWebResponse with its Utils.TYPE tag.
 */
public class UserPlaylists extends AppCompatActivity implements Result {
    private Intent intent;
    private TextView back, tv_add_playlist, tv_next, tv_share, tv_playlist_name, tv_add_new,tv_add_to_playlist,tv_shuffle,tv_header_name;
    private RecyclerView recycler_playlist_songs, recycler_playlist;
    private List<Video> videoList = new ArrayList<>();
    private List<Video> playlistList = new ArrayList<>();
    private PopupWindow popup_menu_options, popup_add_playlist, popup_new_playlist;
    private UserPlaylistSongs songsFullAdapter;
    private ImageView image_playlist;
    private RelativeLayout layout_play;
    /**
     * songId is the song whose menu was opened last, used later when adding to playlists. id and
     * content_type identify the playlist on screen and are reused to reload it after a removal.
     */
    private String  songId = "",content_type="",id = "";
    /**
     * Holds the ids of playlists checked in the add popup. It is filled and emptied by the
     * adapter's check callbacks and cleared whenever that popup is dismissed.
     */
    private List<String> selectedList = new ArrayList<>();
    private PlaylistSelectAdapter playlistAdapter;
    private EditText et_playlist_name;
    private TextView tv_close, tv_create_playlist;
    private PopupWindow popup_rating;
    private Session session;
    private ViewGroup root;
    private FloatingWindow floatingWindow = new FloatingWindow();
    /**
     * Cleared before each ping and set by the pong receiver, so it records whether the last ping
     * was answered.
     */
    boolean serviceRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_playlists);
        session= new Session(this);

        root = (ViewGroup) getWindow().getDecorView().getRootView();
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

        // Without extras, or when is_playlist is false, nothing is loaded and the list stays
        // empty.
        final Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // id and content_type are kept in fields because removeSong and the RemoveSongPlaylist
            // response need them again after this method returns.
            if (bundle.getBoolean("is_playlist")) {
                tv_playlist_name.setText((bundle.getString("playlist_name")));
                id = bundle.getString("id");
                content_type=bundle.getString("content_type");
                tv_header_name.setText(bundle.getString("playlist_name"));
                Log.e("playlist_name",bundle.getString("playlist_name"));
                // Only a playlist named exactly "Favourite" gets the built-in favourite artwork.
                // Other playlists keep whatever image the layout supplies.
                if (bundle.getString("playlist_name").equals("Favourite")){
                    try {
                        Picasso.get().load(R.drawable.ic_fav_playlist).into(image_playlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The SongList response calls notifyDataSetChanged on songsFullAdapter, which is
                // created only below. The adapter therefore has to exist by the time that response
                // is handled.
                getSongs(bundle.getString("content_type"),bundle.getString("id"));
            }
        }



        // The adapter and this activity share the same videoList instance, so refilling or
        // shuffling the list here only needs a notifyDataSetChanged to show up on screen.
        songsFullAdapter = new UserPlaylistSongs(videoList, this, new UserPlaylistSongs.onItemClickListener() {
            @Override
            public void onItemClick(Video video, int position) {
                intent = new Intent(UserPlaylists.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", video.getSong_name());
                intent.putExtra("Song_url", video.getSong_url());
                intent.putExtra("songId", video.getId());
                intent.putExtra("Song_image", video.getSong_image());
                intent.putExtra("Song_Artist", video.getArtist_name());
                intent.putExtra("Song_Artist_image", video.getArtist_image());
                intent.putExtra("is_song",true);
                intent.putExtra("songPosition",position);
                // The player gets the whole playlist plus the tapped index, so it can move on to
                // the following songs. For example, tapping the third row sends position 2 with
                // the full list.
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                startActivity(intent);
            }

            @Override
            public void onDotClick(Video video) {
                songId = video.getId();
                dot_menu_popup(video);
            }

            @Override
            public void onDeleteSwipe(Video video) {
                // Swipe-delete removes the song from the playlist named by the stored id. The list
                // on screen changes only after the server answers and getSongs reloads it.
                removeSong(id,video.getId());
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist_songs.setLayoutManager(gridLayoutManager);
        recycler_playlist_songs.setAdapter(songsFullAdapter);

        // Play starts the playlist from its first entry, with position 0 and the full list. An
        // empty list does nothing, which avoids get(0) on an empty list.
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoList.isEmpty()) {
                    return;
                }
                intent = new Intent(UserPlaylists.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("songPosition", 0);
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        // Shuffle reorders videoList in place before the player starts. Both the on-screen order
        // and the list sent to the player change, and playback begins at the new first song.
        tv_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoList.isEmpty()) {
                    return;
                }
                // Shuffling in place means the new order stays until the next SongList response
                // clears and refills videoList.
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();
                intent = new Intent(UserPlaylists.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("songPosition", 0);
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });
    }


    /**
     * Builds the per-song options sheet. It dims the window while open and undims it on dismiss,
     * and its next, add, share and remove actions all work on the given video.
     */
    public void dot_menu_popup(final Video video) {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_menu_options, null, false);
        popup_menu_options = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next = popupView.findViewById(R.id.tv_next);
        tv_add_playlist = popupView.findViewById(R.id.tv_add_playlist);
        tv_share = popupView.findViewById(R.id.tv_share);
        TextView tv_remove = popupView.findViewById(R.id.tv_remove);
        View view3 = popupView.findViewById(R.id.view3);
        tv_remove.setVisibility(View.VISIBLE);
        view3.setVisibility((View.VISIBLE));
        // Adding to playlists and removing need an account, so logged-out users see neither option
        // nor the divider above remove.
        if (!session.getLoggedIn()) {
            tv_add_playlist.setVisibility(View.GONE);
            tv_remove.setVisibility(View.GONE);
            view3.setVisibility((View.GONE));
        }
        // applyDim here is paired with clearDim in the dismiss listener. Every path that closes
        // the popup calls dismiss, so the dim is always undone.
        Utils.applyDim(root,.7f);
        popup_menu_options.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        // Play next checks whether a player answers a local ping. If one does, the song is queued
        // into it; if not, a new player is started.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();

                // The copy carries only name, url, id and image, so the artist fields are not part
                // of what is queued.
                Video video1 = new Video();
                video1.setSong_name(video.getSong_name());
                video1.setSong_url(video.getSong_url());
                video1.setId(video.getId());
                video1.setSong_image(video.getSong_image());

                List<Video> videoList1 = new ArrayList<>();
                videoList1.add(video1);

                // The pong receiver is registered only around the ping. A "pong" that arrives
                // while it is registered sets serviceRunning.
                LocalBroadcastManager.getInstance(UserPlaylists.this).registerReceiver(pong, new IntentFilter("pong"));
                serviceRunning = false;
                // sendBroadcastSync delivers "ping" to its receivers before returning, so any
                // reply they make during that dispatch is already reflected in serviceRunning when
                // the next line unregisters.
                LocalBroadcastManager.getInstance(UserPlaylists.this).sendBroadcastSync(new Intent("ping"));
                LocalBroadcastManager.getInstance(UserPlaylists.this).unregisterReceiver(pong);
                // When a player answered, the one-song list is sent to FloatingWindow with
                // is_song_add true and is_song false, instead of opening a new player screen.
                if (serviceRunning){
                    Intent service = new Intent(UserPlaylists.this, FloatingWindow.class);
                    service.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList1);
                    service.putExtra("is_song_add",true);
                    service.putExtra("is_song", false);
                    startService(service);
                }else {
                    intent = new Intent(UserPlaylists.this, MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putExtra("songPosition", 0);
                    // This fallback opens the player with the current playlist and position 0.
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }

            }
        });
        // getPlaylists starts the request, and add_playlist_popup then creates playlistAdapter,
        // which the PlaylistList response fills. The popup is built in the same click, after the
        // request starts.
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
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // The shared text is the check-out string, the song url, the discover string and
                // the app link, each on its own line.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song)+"\n" + video.getSong_url()+"\n"+
                        getString(R.string.discover_text) + "\n"
                        + getString(R.string.app_link)
                );
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                removeSong(id, video.getId());
            }
        });


        popup_menu_options.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Lists the user's playlists with checkboxes so the song in songId can be added to several at
     * once, and also leads to creating a new playlist.
     */
    public void add_playlist_popup() {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);
        tv_add_new = popupView.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popupView.findViewById(R.id.tv_add_to_playlist);


        // playlistList is reused across openings. It is refilled only by a successful PlaylistList
        // response, so it can briefly show the previous results.
        playlistAdapter = new PlaylistSelectAdapter(playlistList, this, new PlaylistSelectAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {

            }

            @Override
            public void OnChecked(String id) {
                // Checks and unchecks change selectedList directly. Unchecking removes the first
                // matching id, so an id added twice would need two unchecks.
                selectedList.add(id);
            }

            @Override
            public void OnUnchecked(String id) {
                selectedList.remove(id);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(gridLayoutManager);
        recycler_playlist.setAdapter(playlistAdapter);
        Utils.applyDim(root,.7f);
        // Clearing selectedList on dismiss means a later opening starts with nothing selected,
        // whether or not the add went through.
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This also runs after a successful add, because addSongPlaylist has already read
                // the list before the popup is dismissed.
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
                if (selectedList.size()>0) {
                    // The ids are sent as one comma-separated string. For example, ["12","7"]
                    // prints as "[12, 7]", and the regex drops everything except letters, digits
                    // and commas, giving "12,7".
                    addSongPlaylist(String.valueOf(selectedList).replaceAll("[^a-zA-Z0-9,]", ""),songId);
                    popup_add_playlist.dismiss();
                }
                else {
                    Utils.showToast(UserPlaylists.this,"Select atleast 1 playlist.");
                }
            }
        });
        popup_add_playlist.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks for a name and creates a playlist. When the server answers 201, getWebResponse adds the
     * current songId to the new playlist.
     */
    public void popup_new_playlist() {

        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_new_playlist, null, false);
        popup_new_playlist = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);


        tv_close = popupView.findViewById(R.id.tv_close);
        et_playlist_name = popupView.findViewById(R.id.et_playlist_name);
        tv_create_playlist = popupView.findViewById(R.id.tv_create_playlist);
        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);
        Utils.applyDim(root,.7f);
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
                // A name must be at least two characters long. A single character or an empty name
                // is rejected with an error on the field.
                if (et_playlist_name.getText().length()>1){
                    addPlaylist(et_playlist_name.getText().toString());
                }else {
                    et_playlist_name.setError("Enter valid name");
                }

            }
        });
        popup_new_playlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }
    /**
     * Asks for a rating. A high score opens the app's store page and marks the user as rated. Any
     * lower score only shows a thank-you toast.
     */
    public void popup_rating() {
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_rating, null, false);
        popup_rating = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);


        RatingBar rating = popupView.findViewById(R.id.rating);
        TextView notNow = popupView.findViewById(R.id.not_now);

        Utils.applyDim(root,.7f);
        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                Utils.clearDim(root);
            }
        });


        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only ratings above 4 count as high, such as 4.5 or 5. Exactly 4 goes to the
                // thank-you branch, and in both cases the popup is dismissed afterwards.
                if (rating>4) {
                    session.setis_rated(true);
                    Uri uri = Uri.parse("market://details?id=" + UserPlaylists.this.getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // The market scheme needs a store app to handle it. If none is installed,
                    // ActivityNotFoundException sends the user to the store's web page instead,
                    // and this activity is not finished.
                    try {
                        startActivity(goToMarket);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + UserPlaylists.this.getApplicationContext().getPackageName())));
                    }
                }else {
                    Utils.showToast(UserPlaylists.this,"Thanks for the feedback");
                }
                popup_rating.dismiss();
            }
        });
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_rating.dismiss();
            }
        });

        popup_rating.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Loads the songs of one playlist. Like the other request methods below, it checks
     * connectivity first, shows the loading view only when a request is really sent, and hides it
     * again if building the request throws.
     */
    private void getSongs(String content_type,String id) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The request carries the session token and is tagged SongList, so getWebResponse
                // rebuilds videoList from the JSON array it returns.
                GET_TOKEN getSongs = new GET_TOKEN(this, URI.www +"api/playlists/songs?content_type="+content_type+"&object_id="+id, Utils.TYPE.SongList, this,session.gettoken());
                Utils.showLoading(this,false);
                getSongs.execute();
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
     * Its only job is to set serviceRunning during the ping sent from the play-next option. It is
     * registered and unregistered around that ping.
     */
    private BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };


    /**
     * Fetches the user's playlists, tagged PlaylistList, for the add-to-playlist popup.
     */
    private void getPlaylists() {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                GET_TOKEN getPlaylists = new GET_TOKEN(this, URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, this,session.gettoken());
                Utils.showLoading(this,false);
                getPlaylists.execute();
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
     * Posts a new playlist with just its name. On a 201 response the returned id is used to add
     * songId to it.
     */
    private void addPlaylist(String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN addPlaylist= new POST_TOKEN(this, URI.www + "api/playlists/user/",jsonObject, Utils.TYPE.AddPlaylist, this,session.gettoken());
                Utils.showLoading(this,false);
                addPlaylist.execute();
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
     * Adds one song to one or more playlists. The id argument may be a single id or the
     * comma-joined list built in the add popup.
     */
    private void addSongPlaylist(String id,String song_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // playlist_ids is sent as a string such as "12,7", not as a JSON array.
            jsonObject.put("playlist_ids", id);
            jsonObject.put("song_id",song_id);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN addSong= new POST_TOKEN(this, URI.www + "api/playlists/user/songs",jsonObject, Utils.TYPE.AddSongPlaylist, this,session.gettoken());
                Utils.showLoading(this,false);
                addSong.execute();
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
     * Removes a song from a playlist by passing both ids as query parameters on a DELETE request,
     * tagged RemoveSongPlaylist.
     */
    private void removeSong(String playlist_id,String song_id) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                DELETE_TOKEN deleteSong= new DELETE_TOKEN(this, URI.www + "api/playlists/user/playlist/remove/song?playlist_id="+playlist_id+"&song_id="+song_id, Utils.TYPE.RemoveSongPlaylist, this,session.gettoken());
                Utils.showLoading(this,false);
                deleteSong.execute();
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
     * Single callback for every request in this activity. Each case hides the loading view first
     * and acts only on its expected success code: 201 for AddPlaylist, 200 for the rest. Parse
     * errors are caught and printed, so they leave the lists unchanged.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type, int responsecode) {
        JSONObject object;
        JSONArray jsonArray;
        switch (type) {
            case SongList:
                try {
                    Utils.hideLoading();
                    // A non-200 answer leaves videoList and the adapter as they were. Only a
                    // successful response replaces the list.
                    if (responsecode == 200) {
                        // The list is cleared before parsing, so every entry comes from this
                        // response and no duplicates build up across reloads. If parsing fails
                        // midway, the entries read so far stay in the list.
                        videoList.clear();
                        jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            object = jsonArray.getJSONObject(i);
                            video.setSong_image(object.getString("thumb_nail"));
                            video.setSong_name(object.getString("name"));
                            video.setSong_url(object.getString("url"));
                            video.setId(object.getString("id"));
                            videoList.add(video);
                        }
                        // Only image, name, url and id are read from each song, so the artist
                        // fields of these Video objects stay unset when they are passed to the
                        // player.
                        songsFullAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if (responsecode == 200) {
                        playlistList.clear();
                        jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            object = jsonArray.getJSONObject(i);

                            video.setPlaylist_name(object.getString("name"));
                            video.setId(object.getString("id"));
                            video.setContent_type(object.getString("content_type_name"));

                            playlistList.add(video);

                        }
                        // playlistAdapter is created in add_playlist_popup. This line depends on
                        // that popup having been built before the response arrives.
                        playlistAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AddPlaylist:
                try {
                    Utils.hideLoading();
                    // The id in the 201 body is passed on right away, so a playlist created from a
                    // song's menu ends up containing that song.
                    if (responsecode == 201) {
                        object = new JSONObject(result);
                        Utils.showToast(this,"Playlist created");
                        addSongPlaylist(object.getString("id"),songId);
                        // The rating prompt is offered after each playlist is created, until the
                        // session records that the user has rated.
                        if (!session.getis_rated()) {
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
                    if (responsecode == 200) {
                        Utils.showToast(this,"Added to Playlist");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RemoveSongPlaylist:
                try {
                    Utils.hideLoading();
                    if (responsecode == 200) {
                       // A 200 reloads the playlist from the server using the stored content_type
                       // and id, instead of removing the row locally.
                       getSongs(content_type,id);

                        Utils.showToast(this,"Removed from Playlist");


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
