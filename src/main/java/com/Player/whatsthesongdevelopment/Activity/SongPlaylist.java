/*
 * Shows the songs of one playlist, named in the starting intent, and hands them to the music
 * player. onCreate reads the extras and calls getSongs; each server reply comes back through
 * getWebResponse, which picks a branch by request type and fills videoList and the list adapter.
 * Scrolling near the end makes the pagination listener call getMoreSongs with the server's next
 * link. A per-song menu can queue the song on a running floating player or open the player, add
 * the song to chosen or newly created playlists, or share it. The menu, playlist and rating popups
 * share songId, selectedList and the dimmed root view.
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
import android.support.v7.widget.LinearLayoutManager;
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
import com.Player.whatsthesongdevelopment.Adapter.SongsFullPaginationAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.PaginationScrollListener;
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
 * Implements Result so that every GET, GET_TOKEN and POST_TOKEN request started here reports back
 * to getWebResponse.
 */
public class SongPlaylist extends AppCompatActivity implements Result {

    /**
     * Views of the menu and playlist popups are assigned again each time a popup is built, so they
     * point at the most recently shown popup.
     */
    private TextView back, tv_playlist_name, tv_header_name, tv_shuffle, tv_add_new, tv_add_to_playlist, tv_create_playlist,
            tv_add_playlist, tv_next, tv_close, tv_share;
    private RelativeLayout layout_play;
    /**
     * Songs in play order. It is passed whole as song_list to the player, and a shuffle reorders
     * it in place.
     */
    private List<Video> videoList = new ArrayList<>();
    /**
     * The user's playlists, each held as a Video that carries only a playlist name, id and content
     * type.
     */
    private List<Video> playlistList = new ArrayList<>();
    private Intent intent;
    private RecyclerView recycler_playlist_songs, recycler_playlist;
    private SongsFullPaginationAdapter songsFullAdapter;
    private PlaylistSelectAdapter playlistAdapter;
    private EditText et_playlist_name;
    /**
     * songId holds the id of the song whose menu was opened last; the add-to-playlist flow and the
     * reply to a new playlist both use it.
     */
    private String songId = "", content_type = "", id = "";
    private Session session;
    /**
     * The window's root view, dimmed while any popup is showing and restored when that popup is
     * dismissed.
     */
    private ViewGroup root;
    /**
     * Playlist ids ticked in the add-to-playlist popup. It is emptied whenever that popup closes.
     */
    private List<String> selectedList = new ArrayList<>();
    private FloatingWindow floatingWindow = new FloatingWindow();
    private ImageView image_playlist;
    private PopupWindow popup_menu_options, popup_new_playlist, popup_add_playlist, popup_rating;
    /**
     * Set only by the pong receiver during a synchronous ping, and read right after it.
     */
    boolean serviceRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_playlist);
        session = new Session(SongPlaylist.this);
        // Must be taken after setContentView so that the decor view exists for the popup dimming.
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

        // Starts the player at the first song with the full list, as if play were pressed on the
        // playlist. Nothing happens on an empty list.
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoList.isEmpty()) return;
                intent = new Intent(SongPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("songPosition", 0);
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());

                intent.putParcelableArrayListExtra("song_list", (ArrayList<Video>) videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        tv_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early on an empty list, because Collections.shuffle followed by get(0)
                // would throw.
                if (videoList.isEmpty()) return;
                Collections.shuffle(videoList);
                // Only videoList is shuffled; notifyDataSetChanged just redraws the adapter's
                // rows. The player then starts from the first song in the new order.
                songsFullAdapter.notifyDataSetChanged();

                intent = new Intent(SongPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("songPosition", 0);
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());

                intent.putParcelableArrayListExtra("song_list", (ArrayList<Video>) videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        Bundle extras = getIntent().getExtras();
        // Songs are fetched only when the caller marked the intent with is_playlist. Otherwise the
        // screen stays empty.
        if (extras != null) {
            if (extras.getBoolean("is_playlist")) {
                tv_playlist_name.setText(extras.getString("playlist_name"));
                tv_header_name.setText(extras.getString("playlist_name"));
                getSongs(extras.getString("content_type"), extras.getString("id"));

                // Image load failures are swallowed so that a bad thumbnail never stops the screen
                // from opening.
                if (extras.containsKey("content_thumb_nail")) {
                    try {
                        Picasso.get()
                                .load(extras.getString("content_thumb_nail"))
                                .into(image_playlist);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Row taps open the player on that song, and the dot button stores the song's id before
        // opening the menu popup.
        songsFullAdapter = new SongsFullPaginationAdapter(SongPlaylist.this, new SongsFullPaginationAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video video, int position) {
                intent = new Intent(SongPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", video.getSong_name());
                intent.putExtra("Song_url", video.getSong_url());
                intent.putExtra("songId", video.getId());
                intent.putExtra("Song_image", video.getSong_image());
                intent.putExtra("Song_Artist", video.getArtist_name());
                intent.putExtra("Song_Artist_image", video.getArtist_image());
                intent.putExtra("is_song", true);
                // The song's index in videoList, not the adapter position: a shuffle reorders
                // videoList but not the adapter's rows.
                intent.putExtra("songPosition", videoList.indexOf(video));

                intent.putParcelableArrayListExtra("song_list", (ArrayList<Video>) videoList);
                startActivity(intent);
            }

            @Override
            public void onDotClick(Video video) {
                // Kept in a field because the add-to-playlist popup and the playlist-created reply
                // both need it later.
                songId = video.getId();
                dot_menu_popup(video);
            }
        });

        // A one-column grid in vertical orientation, so it lays out as a plain list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SongPlaylist.this, 1, LinearLayoutManager.VERTICAL, false);
        recycler_playlist_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist_songs.setLayoutManager(gridLayoutManager);
        recycler_playlist_songs.setAdapter(songsFullAdapter);
        // The listener calls loadMoreItems near the end of the list. With no next link, only the
        // loading flag is cleared and no request is made.
        recycler_playlist_songs.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                if (hasNext) {
                    isLoading = true;
                    // The page counter goes up before the request; getMoreSongs and the LoadMore
                    // reply step it back down when the request cannot be made or fails.
                    currentPage += 1;
                    getMoreSongs(nextUrl);
                } else {
                    isLoading = false;
                }
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * Builds a bottom popup with play-next, add-to-playlist and share for one song. Each call
     * creates a fresh PopupWindow and overwrites the field.
     */
    public void dot_menu_popup(Video video) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_menu_options, null, false);
        popup_menu_options = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next = popupView.findViewById(R.id.tv_next);
        tv_add_playlist = popupView.findViewById(R.id.tv_add_playlist);
        tv_share = popupView.findViewById(R.id.tv_share);

        // Adding to a playlist needs the session token, so the option is hidden for users who are
        // not logged in.
        if (!session.getLoggedIn())
            tv_add_playlist.setVisibility(View.GONE);

        // Dims the screen at 0.7 while the popup is up; the dismiss listener below clears it
        // again.
        Utils.applyDim(root, 0.7f);

        popup_menu_options.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_menu_options.dismiss();

                //---- Check if Window open
                Video myNext = new Video();
                myNext.setSong_name(video.getSong_name());
                myNext.setSong_url(video.getSong_url());
                myNext.setId(video.getId());
                myNext.setSong_image(video.getSong_image());
                List<Video> listSong = new ArrayList<>();
                listSong.add(myNext);

                // The receiver is registered before the ping and removed right after it, so only a
                // pong sent during sendBroadcastSync can set the flag.
                LocalBroadcastManager.getInstance(SongPlaylist.this).registerReceiver((pong), new
                        IntentFilter("pong"));
                // Reset first so that a result left over from an earlier menu cannot count as a
                // live player.
                serviceRunning = false;
                LocalBroadcastManager.getInstance(SongPlaylist.this).sendBroadcastSync(new
                        Intent("ping"));
                LocalBroadcastManager.getInstance(SongPlaylist.this).unregisterReceiver(pong);

                // This is true only if a "pong" arrived during the synchronous send.
                if (serviceRunning) {
                    // A running floating service gets the single song with is_song_add set, so it
                    // adds the song instead of starting a new list.
                    Intent serviceIntent = new Intent(SongPlaylist.this, FloatingWindow.class);
                    serviceIntent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) listSong);
                    serviceIntent.putExtra("is_song_add", true);
                    serviceIntent.putExtra("is_song", false);
                    startService(serviceIntent);
                } else {
                    // With no floating player answering, the song opens in the player activity
                    // along with the whole playlist.
                    intent = new Intent(SongPlaylist.this, MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());

                    intent.putParcelableArrayListExtra("song_list", (ArrayList<Video>) videoList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
            }
        });

        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_menu_options.dismiss();
                // The playlist request starts first and the popup is built right after, so the
                // reply can fill playlistAdapter once it exists.
                getPlaylists();
                add_playlist_popup();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                // The shared text is built from app string resources around the song URL, one part
                // per line.
                String shareText = getString(R.string.cheout_song) + "\n" + video.getSong_url() + "\n" +
                        getString(R.string.discover_text) + "\n" + getString(R.string.app_link);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });

        popup_menu_options.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Bottom popup that lists the user's playlists with checkboxes. It can add the current songId
     * to every ticked playlist or move on to creating a new one.
     */
    public void add_playlist_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);
        tv_add_new = popupView.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popupView.findViewById(R.id.tv_add_to_playlist);

        playlistAdapter = new PlaylistSelectAdapter(playlistList, SongPlaylist.this, new PlaylistSelectAdapter.onItemClickListener() {
            @Override
            public void OnChecked(String id) {
                // Each tick appends the id and each untick removes one copy, so selectedList
                // mirrors the boxes as long as the adapter reports them in pairs.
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

        GridLayoutManager gridLayoutManager = new GridLayoutManager(SongPlaylist.this, 1, LinearLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(gridLayoutManager);
        recycler_playlist.setAdapter(playlistAdapter);

        Utils.applyDim(root, 0.7f);

        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing here means a later popup never starts with ticks from an earlier one.
                selectedList.clear();
                Utils.clearDim(root);
            }
        });

        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing also clears the selection; the new playlist is then created on its
                // own and the song is added to it when the server replies.
                popup_add_playlist.dismiss();
                popup_new_playlist();
            }
        });

        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one playlist must be ticked. For example, ids 12 and 34 print as "[12,
                // 34]" and are cut down to "12,34"; any character that is not a letter, digit or
                // comma is dropped.
                if (selectedList.size() > 0) {
                    // Selected ids are sent as a plain comma-separated string
                    addSongPlaylist(String.valueOf(selectedList).replaceAll("[^a-zA-Z0-9,]", ""), songId);
                    popup_add_playlist.dismiss();
                } else {
                    Utils.showToast(SongPlaylist.this, "Select atleast 1 playlist.");
                }
            }
        });

        popup_add_playlist.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Centered popup that asks for a name and creates a playlist. The song is added later, from
     * the AddPlaylist reply.
     */
    public void popup_new_playlist() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_new_playlist, null, false);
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
            public void onClick(View view) {
                popup_new_playlist.dismiss();
            }
        });

        tv_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes on every tap, but a name shorter than two characters is dropped
                // without a message. For example, "A" creates nothing, while "Mix" is sent.
                popup_new_playlist.dismiss();
                if (et_playlist_name.getText().length() > 1) {
                    addPlaylist(et_playlist_name.getText().toString());
                }
            }
        });

        popup_new_playlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks for a store rating. It is shown after a playlist is created, unless the session is
     * already marked as rated.
     */
    public void popup_rating() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_rating, null, false);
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
                // Only a rating above 4 counts as positive: it marks the session as rated and
                // opens the store listing. Any lower rating just shows a thanks toast.
                if (rating > 4) {
                    session.setis_rated(true);
                    // The market: scheme needs a store app; without one, ActivityNotFoundException
                    // is thrown and the store's web page is opened instead.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                } else {
                    Utils.showToast(SongPlaylist.this, "Thanks for the feedback");
                }

                // Runs after either branch, so any rating change closes the popup.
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
     * Loads the first page of the playlist's songs, 50 per request. The SongList branch uses that
     * same 50 to count the pages.
     */
    private void getSongs(String content_type, String id) {
        // Starts the pagination over, so the reply's page checks begin at page 1.
        currentPage = PAGE_START;

        try {
            if (NetworkUtils.getInstance(SongPlaylist.this).isConnectedToInternet()) {
                GET get = new GET(this, URI.www + "api/playlists/songs?content_type=" + content_type + "&object_id=" + id + "&limit=50", Utils.TYPE.SongList, this);
                Utils.showLoading(SongPlaylist.this, false);
                get.execute();
            } else {
                Utils.showToast(SongPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(SongPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches a following page from the URL the server sent as next. No blocking loading indicator
     * is shown here, unlike the first page.
     */
    private void getMoreSongs(String url) {
        try {
            if (NetworkUtils.getInstance(SongPlaylist.this).isConnectedToInternet()) {
                GET get = new GET(this, url, Utils.TYPE.LoadMore, this);
                get.execute();
            } else {
                Utils.showToast(SongPlaylist.this, getResources().getString(R.string.no_internet));
                // Nothing was asked for, so the page can be asked for again on the next scroll.
                isLoading = false;
                currentPage -= 1;
            }
        } catch (Exception e) {
            isLoading = false;
            currentPage -= 1;
            Utils.showToast(SongPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches the logged-in user's playlists with the session token. The PlaylistList branch of
     * getWebResponse fills playlistList from the reply.
     */
    private void getPlaylists() {
        try {
            if (NetworkUtils.getInstance(SongPlaylist.this).isConnectedToInternet()) {
                GET_TOKEN get = new GET_TOKEN(this, URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, this, session.gettoken());
                Utils.showLoading(SongPlaylist.this, false);
                get.execute();
            } else {
                Utils.showToast(SongPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(SongPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Creates a playlist on the server with the given name. The reply, handled as AddPlaylist,
     * adds the current song to it.
     */
    private void addPlaylist(String name) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("name", name);

            if (NetworkUtils.getInstance(SongPlaylist.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(this, URI.www + "api/playlists/user/", jsonBody, Utils.TYPE.AddPlaylist, this, session.gettoken());
                Utils.showLoading(SongPlaylist.this, false);
                post.execute();
            } else {
                Utils.showToast(SongPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(SongPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends a comma-joined string of playlist ids together with one song id, so one request adds
     * the song to several playlists.
     */
    private void addSongPlaylist(String playlist_id, String song_id) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("playlist_ids", playlist_id);
            jsonBody.put("song_id", song_id);

            if (NetworkUtils.getInstance(SongPlaylist.this).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(this, URI.www + "api/playlists/user/songs", jsonBody, Utils.TYPE.AddSongPlaylist, this, session.gettoken());
                Utils.showLoading(SongPlaylist.this, false);
                post.execute();
            } else {
                Utils.showToast(SongPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(SongPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Pagination state, shared by the scroll listener, getMoreSongs and the SongList and LoadMore
     * reply branches.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at 5 but is recomputed from the count that the first page reports.
     */
    int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    /**
     * hasNext and nextUrl mirror the server's next link. While hasNext is false, the scroll
     * listener stops requesting pages.
     */
    boolean hasNext = false;
    String nextUrl;

    @Override
    public void getWebResponse(String result, Utils.TYPE type, int responseCode) {
        switch (type) {
            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if (responseCode == 200) {
                        // A non-200 reply leaves the previous playlists in place. On success the
                        // list is rebuilt from the JSON array, so it holds no duplicates from
                        // earlier loads.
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
                    // Creation counts as successful only on 201. The new playlist's id is then
                    // used right away to add the song whose menu was opened.
                    if (responseCode == 201) {
                        JSONObject jsonObject = new JSONObject(result);
                        Utils.showToast(SongPlaylist.this, "Playlist created");

                        addSongPlaylist(jsonObject.getString("id"), songId);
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
                    if (responseCode == 200) {
                        Utils.showToast(SongPlaylist.this, "Added to Playlist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SongList:
                try {
                    Utils.hideLoading();
                    if (responseCode == 200) {
                        // The first page replaces the list. A missing name, url, id or thumb_nail
                        // key ends the loop through the catch before the adapter gets any song
                        // from this page.
                        videoList.clear();
                        List<Video> listSong = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("count"))
                            TOTAL_PAGES = (int) Math.ceil(jsonObject.getInt("count") / Double.valueOf(50));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("results"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // song_info arrives as a nested JSON string and must be parsed again.
                            // artist_name is optional inside it.
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("song_info"));
                            if (jsonObject2.has("artist_name"))
                                video.setArtist_name(jsonObject2.getString("artist_name"));
                            video.setSong_image(jsonObject1.getString("thumb_nail"));
                            video.setSong_name(jsonObject1.getString("name"));
                            video.setSong_url(jsonObject1.getString("url"));
                            video.setId(jsonObject1.getString("id"));
                            listSong.add(video);
                            videoList.add(video);
                        }

                        songsFullAdapter.addAll(listSong);

                        // On page 1 a footer is added whenever there is at least one page. It is
                        // removed again just below if there is no next link.
                        if (currentPage <= TOTAL_PAGES) songsFullAdapter.addLoadingFooter();
                        else isLastPage = true;

                        // A JSON null next link reads back as the text "null", which marks the
                        // last page.
                        if (jsonObject.getString("next").equals("null")) {
                            hasNext = false;
                            songsFullAdapter.removeLoadingFooter();
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = jsonObject.getString("next");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LoadMore:
                if (responseCode == 200) {
                    try {
                        List<Video> listSong = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("results"));

                        // The next link is read before the songs are appended, so the next scroll
                        // already knows whether more pages exist.
                        if (jsonObject.getString("next").equals("null")) {
                            hasNext = false;
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = jsonObject.getString("next");
                        }
                        // The footer from the previous page is removed before the new songs are
                        // appended, then added again below only if more pages are expected.
                        songsFullAdapter.removeLoadingFooter();
                        isLoading = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("song_info"));
                            if (jsonObject2.has("artist_name"))
                                video.setArtist_name(jsonObject2.getString("artist_name"));
                            video.setSong_image(jsonObject1.getString("thumb_nail"));
                            video.setSong_name(jsonObject1.getString("name"));
                            video.setSong_url(jsonObject1.getString("url"));
                            video.setId(jsonObject1.getString("id"));
                            listSong.add(video);
                            videoList.add(video);
                        }
                        Log.e("SongList Count", String.valueOf(videoList.size()));
                        songsFullAdapter.addAll(listSong);

                        // Compared to the count from the first page. For example, with 3 pages,
                        // loading page 3 makes currentPage equal TOTAL_PAGES, which sets
                        // isLastPage and adds no footer.
                        if (currentPage != TOTAL_PAGES) songsFullAdapter.addLoadingFooter();
                        else isLastPage = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the reply failed before the footer was removed, the page is asked
                        // for again on the next scroll.
                        if (isLoading) {
                            isLoading = false;
                            currentPage -= 1;
                        }
                    }
                } else {
                    // A failed page request rolls the page counter back and clears loading, so the
                    // same page is asked for on the next scroll.
                    isLoading = false;
                    currentPage -= 1;
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Answers the floating player's "ping" broadcast to signal that it is running
    private BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };
}
