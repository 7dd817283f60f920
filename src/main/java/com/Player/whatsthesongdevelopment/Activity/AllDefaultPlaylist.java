/*
 * Shows the songs of one built-in playlist chosen by the launching intent's extras, loads them
 * from the server 50 at a time as the list scrolls, and opens the player activity from a row, the
 * play button or a shuffle. Each request method sends a GET or POST, and the reply comes back
 * through getWebResponse, which switches on the request type. The pagination fields currentPage,
 * hasNext, nextUrl, isLoading, isLastPage and TOTAL_PAGES are shared by the scroll listener,
 * getMoreSongs and those replies. A row's dot menu records the song in songId and offers
 * play-next, share and, for logged-in users, adding to playlists. Adding runs as a chain: fetch
 * the user's playlists, let the user tick some or create a new one, then post the song id to the
 * chosen or newly created playlist, with a rating prompt after each creation while the session is
 * not marked rated.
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

public class AllDefaultPlaylist extends AppCompatActivity implements Result {
    private EditText et_playlist_name;
    private TextView tv_close, back, tv_create_playlist, tv_add_new, tv_add_to_playlist, tv_next,
            tv_add_playlist, tv_playlist_name, tv_header_name, tv_shuffle, tv_share;
    private PopupWindow popup_new_playlist, popup_rating, popup_menu_options, popup_add_playlist;
    private ViewGroup root;
    private Intent intent;
    private Session session;
    /**
     * Every loaded song, in load order until a shuffle reorders it; it is the queue handed to the
     * player. It is created as an ArrayList and only ever cleared, appended to or shuffled, so the
     * casts to ArrayList when putting it into intents hold.
     */
    private List<Video> videoList = new ArrayList<>();
    /**
     * The user's own playlists from the PlaylistList reply; the add-to-playlist popup's adapter is
     * built over this list.
     */
    private List<Video> playlistList = new ArrayList<>();
    /**
     * Id of the song whose dot menu was opened last; read by the add-to-playlist button and by the
     * AddPlaylist reply to add that song to a new playlist.
     */
    private String songId = "";
    private String content_type = "";
    private String id = "";
    /**
     * Ids of the playlists ticked in the add-to-playlist popup, in tick order; emptied whenever
     * that popup is dismissed.
     */
    private List<String> selectedList = new ArrayList<>();
    private FloatingWindow floatingWindow = new FloatingWindow();
    private PlaylistSelectAdapter playlistAdapter;
    private RecyclerView recycler_playlist, recycler_playlist_songs;
    private SongsFullPaginationAdapter songsFullAdapter;
    /**
     * Set by the pong receiver; it is only meaningful right after the ping in the play-next
     * action, which resets it first.
     */
    boolean serviceRunning = false;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page estimate until the first reply arrives: the SongList reply replaces it with count
     * divided by the page size of 50, rounded up.
     */
    int TOTAL_PAGES = 5;
    /**
     * Number of the last page asked for, counting from PAGE_START; moved forward before each
     * next-page request and back when that request fails.
     */
    private int currentPage = PAGE_START;
    /**
     * Full URL of the next page, taken as is from the reply's next field; only valid while hasNext
     * is true.
     */
    String nextUrl;
    boolean hasNext = false;
    private static final int PAGE_START = 1;
    private RelativeLayout layout_play;
    private ImageView image_playlist;


    /**
     * Answers the liveness check in the play-next action: it is registered just around a
     * synchronous ping broadcast, and a pong received in that window sets serviceRunning.
     */
    private BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_default_playlist);
        session = new Session(AllDefaultPlaylist.this);
        // Root of the whole window, dimmed while any popup is open and undimmed by each popup's
        // dismiss listener.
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

        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard so the play button does nothing before any song has loaded, since the
                // player is started from index 0.
                if (videoList.isEmpty())
                    return;
                // Starts the player on the first song of the current order with the whole list as
                // its queue.
                intent = new Intent(AllDefaultPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());
                intent.putExtra("songPosition", 0);
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        tv_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffles videoList in place; the rows keep their order. The player starts from
                // its first song, so each tap plays a different first track.
                Collections.shuffle(videoList);
                songsFullAdapter.notifyDataSetChanged();
                if (videoList.isEmpty())
                    return;
                intent = new Intent(AllDefaultPlaylist.this, MusicPlayerActivity.class);
                intent.putExtra("Song_name", videoList.get(0).getSong_name());
                intent.putExtra("Song_url", videoList.get(0).getSong_url());
                intent.putExtra("songId", videoList.get(0).getId());
                intent.putExtra("Song_image", videoList.get(0).getSong_image());
                intent.putExtra("Song_Artist", videoList.get(0).getArtist_name());
                intent.putExtra("Song_Artist_image", videoList.get(0).getArtist_image());
                intent.putExtra("songPosition", 0);
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });

        // Extras come from the activity that opened this screen; without is_playlist set, nothing
        // is loaded and the list stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("is_playlist",false)){
                tv_playlist_name.setText(extras.getString("playlist_name"));
                tv_header_name.setText(extras.getString("playlist_name"));
                // The content_type extra is both the name sent to the server and the key that
                // picks the header image below.
                getSongs(extras.getString("content_type"));

                // Built-in images for the four known playlist kinds; any other content type leaves
                // the image unset here. Picasso failures are swallowed so a missing image never
                // stops the screen from opening.
                switch (extras.getString("content_type")) {
                    case "Trending":
                        try {
                            Picasso.get().load(R.drawable.ic_trending).into(image_playlist);
                        } catch (Exception e) {

                        }
                        break;
                    case "Most Searched":
                        try {
                            Picasso.get().load(R.drawable.ic_most_searched).into(image_playlist);
                        } catch (Exception e) {

                        }
                        break;
                    case "This Week":
                        try {
                            Picasso.get().load(R.drawable.ic_this_week).into(image_playlist);
                        } catch (Exception e) {

                        }
                        break;
                    case "Editors Choice":
                        try {
                            Picasso.get().load(R.drawable.ic_editors_choice).into(image_playlist);
                        } catch (Exception e) {

                        }
                        break;
                }
                // Runs after the switch, so a thumbnail URL passed in replaces the built-in image
                // in the same view.
                if (extras.containsKey("content_thumb_nail")) {
                    try {
                        Picasso.get().load(extras.getString("content_thumb_nail")).into(image_playlist);
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Row taps open the player at that song with the full list as the queue; the dots button
        // records the song and opens the options popup.
        songsFullAdapter = new SongsFullPaginationAdapter(AllDefaultPlaylist.this, new
                SongsFullPaginationAdapter.onItemClickListener() {
                    @Override  //ItemClick out of dots
                    public void onItemClick(Video video, int pos) {
                        intent = new Intent(AllDefaultPlaylist.this, MusicPlayerActivity.class);
                        intent.putExtra("Song_name", video.getSong_name());
                        intent.putExtra("Song_url", video.getSong_url());
                        intent.putExtra("songId", video.getId());
                        intent.putExtra("Song_image", video.getSong_image());
                        // The song's index in videoList: a shuffle reorders videoList, not the rows.
                        intent.putExtra("songPosition", videoList.indexOf(video));
                        intent.putExtra("Song_Artist", video.getArtist_name());
                        intent.putExtra("Song_Artist_image", video.getArtist_image());
                        intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                        intent.putExtra("is_song", true);
                        startActivity(intent);
                    }

                    @Override //dots menu
                    public void onDotClick(Video video) {
                        // Stored before the menu opens so the add-to-playlist and new-playlist
                        // paths know which song to add.
                        songId = video.getId();
                        dot_menu_popup(video);
                    }
                });

        // A one-column vertical grid, which lays the rows out as a plain list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(AllDefaultPlaylist.this, 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist_songs.setLayoutManager(mLayoutManager);
        recycler_playlist_songs.setAdapter(songsFullAdapter);

        recycler_playlist_songs.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // A new page is asked for only when the last reply gave a next URL. currentPage is
                // moved forward first so the LoadMore reply can compare it with TOTAL_PAGES, and
                // the failure paths move it back.
                if (hasNext) {
                    isLoading = true;
                    currentPage += 1;
                    getMoreSongs(nextUrl);
                } else
                    isLoading = false;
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
     * Builds a fresh options popup for one song each time, so the handlers below close over that
     * song. It is focusable with outside touches off, and the window stays dimmed to 0.7 until it
     * is dismissed.
     */
    public void dot_menu_popup(final Video video) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_menu_options, null, false);
        popup_menu_options = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next = popupView.findViewById(R.id.tv_next);
        tv_add_playlist = popupView.findViewById(R.id.tv_add_playlist);
        tv_share = popupView.findViewById(R.id.tv_share);

        // Adding to a playlist goes through the token-authenticated endpoints, so the option is
        // hidden for users who are not logged in.
        if (!session.getLoggedIn()) {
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
                // A copy holding only name, URL, id and image; the artist fields are not carried
                // into the play-next item.
                Video video1 = new Video();
                video1.setSong_name(video.getSong_name());
                video1.setSong_url(video.getSong_url());
                video1.setId(video.getId());
                video1.setSong_image(video.getSong_image());
                List<Video> videos = new ArrayList<>();
                videos.add(video1);
                // Liveness check: serviceRunning is reset to false, the ping is delivered
                // synchronously, and the pong receiver is removed right after. serviceRunning
                // therefore ends true only if a pong arrived during sendBroadcastSync, and the
                // reset keeps a true left over from an earlier tap from counting.
                LocalBroadcastManager.getInstance(AllDefaultPlaylist.this)
                        .registerReceiver(pong, new IntentFilter("pong"));
                serviceRunning = false;
                LocalBroadcastManager.getInstance(AllDefaultPlaylist.this).sendBroadcastSync(new Intent("ping"));
                LocalBroadcastManager.getInstance(AllDefaultPlaylist.this).unregisterReceiver(pong);
                // When something answered the ping, the one-song list goes to the FloatingWindow
                // service as a service start with is_song_add true and is_song false. Otherwise
                // the full player opens at this song with the whole list, without a songPosition
                // extra.
                if (serviceRunning) {
                    Intent myIntent = new Intent(AllDefaultPlaylist.this, FloatingWindow.class);
                    myIntent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videos);
                    myIntent.putExtra("is_song_add", true);
                    myIntent.putExtra("is_song", false);
                    startService(myIntent);
                } else {
                    intent = new Intent(AllDefaultPlaylist.this, MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) videoList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
            }
        });
        // Starts fetching the user's playlists and shows the popup at once; the PlaylistList reply
        // fills playlistList and refreshes the adapter the popup creates.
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
                // Shares the song URL between two string resources and the app link as plain text
                // through the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song)
                        + "\n" + video.getSong_url() + "\n" + getString(R.string.discover_text) + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
        popup_menu_options.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Creates a new adapter and popup each time; the checkbox callbacks keep selectedList in step
     * with the ticked rows.
     */
    public void add_playlist_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);
        tv_add_new = popupView.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popupView.findViewById(R.id.tv_add_to_playlist);

        playlistAdapter = new PlaylistSelectAdapter(playlistList, AllDefaultPlaylist.this, new
                PlaylistSelectAdapter.onItemClickListener() {
                    @Override
                    public void OnClick(Video video) {
                        // Tapping a playlist row only closes the popup; adding needs the add
                        // button.
                        popup_add_playlist.dismiss();
                    }

                    @Override
                    public void OnChecked(String ids) {
                        selectedList.add(ids);
                    }

                    @Override
                    public void OnUnchecked(String id) {
                        // Removes one matching id, so ticking then unticking a row leaves the list
                        // as it was.
                        selectedList.remove(id);
                    }
                });

        GridLayoutManager mLayoutManager = new GridLayoutManager(AllDefaultPlaylist.this, 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(mLayoutManager);
        recycler_playlist.setAdapter(playlistAdapter);

        Utils.applyDim(root, 0.7f);
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared on every dismiss, including after a successful add, so the next popup
                // starts with nothing selected.
                selectedList.clear();
                Utils.clearDim(root);
            }
        });

        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_add_playlist.dismiss();
                popup_new_playlist();
            }
        });

        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedList.size() > 0) {
                    // The list's text form is stripped down to letters, digits and commas, turning
                    // for example [12, 40] into 12,40, the comma-separated form sent as
                    // playlist_ids.
                    addSongPlaylist(String.valueOf(selectedList).replaceAll("[^a-zA-Z0-9,]", ""),songId);
                    popup_add_playlist.dismiss();
                } else
                    Utils.showToast(AllDefaultPlaylist.this, "Select atleast 1 playlist.");
            }
        });
        popup_add_playlist.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks for a new playlist name; on create it posts the name, and the AddPlaylist reply then
     * adds the song in songId to the new playlist.
     */
    public void popup_new_playlist() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_new_playlist, null, false);
        popup_new_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
                // Names must be at least two characters long; an empty or one-letter name gets an
                // error on the field instead of a request.
                if (et_playlist_name.getText().length() > 1) {
                    addPlaylist(et_playlist_name.getText().toString());
                } else
                    et_playlist_name.setError("Enter valid name");
            }
        });
        popup_new_playlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);

    }

    /**
     * Rating prompt shown after a playlist is created while the session is not marked rated.
     */
    public void popup_rating() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_rating, null, false);
        popup_rating = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);

        RatingBar rating = popupView.findViewById(R.id.rating);
        TextView not_now = popupView.findViewById(R.id.not_now);

        Utils.applyDim(root, 0.7f);
        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Only a rating above 4 marks the session rated and opens the store page for this
                // package, first through the market scheme and, if no app handles that, through
                // the store website. The activity finishes only when the market intent starts. Any
                // lower rating just thanks the user.
                if (v > 4) {
                    session.setis_rated(true);
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                } else
                    Utils.showToast(AllDefaultPlaylist.this, "Thanks for the feedback");
                // The popup closes after any rating change, whichever branch ran.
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

    //API calls
    private void getSongs(String name) {  //default_playlist songs
        // A fresh load always starts pagination again from the first page.
        currentPage = PAGE_START;
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                // The loading indicator shown here is hidden by the SongList reply; limit=50 is
                // the same page size the reply divides count by.
                Utils.showLoading(AllDefaultPlaylist.this, false);
                new GET(AllDefaultPlaylist.this,
                        URI.www + "api/playlists/default_playlists/songs?name=" + name + "&limit=50", Utils.TYPE.SongList, AllDefaultPlaylist.this).execute();
            } else {
                Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            // Hides a loading indicator that may already be showing if the failure came after
            // showLoading.
            Utils.hideLoading();
            Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Requests a page by the URL the server returned, with no loading dialog; the reply comes back
     * as LoadMore.
     */
    private void getMoreSongs(String url) {  //more_songs
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {

                new GET(AllDefaultPlaylist.this,
                        url, Utils.TYPE.LoadMore, AllDefaultPlaylist.this).execute();
            } else {
                Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.no_internet));
                // Nothing was asked for, so the page can be asked for again on the next scroll.
                isLoading = false;
                currentPage -= 1;
            }
        } catch (Exception e) {
            isLoading = false;
            currentPage -= 1;
            Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The reply lands in the PlaylistList branch. The session token goes with the request, and
     * this path is only reached from the menu option hidden for logged-out users.
     */
    private void getPlaylists() {   //api/playlists/user/   //get playlist
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showLoading(AllDefaultPlaylist.this, false);
                new GET_TOKEN(AllDefaultPlaylist.this, URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, AllDefaultPlaylist.this,
                        session.gettoken()).execute();
            } else {
                Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts the name as a JSON body; a 201 reply goes on to add songId to the playlist it created.
     */
    private void addPlaylist(String name) {   //api/playlists/user/   //add playlist
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showLoading(AllDefaultPlaylist.this, false);
                new POST_TOKEN(AllDefaultPlaylist.this, URI.www + "api/playlists/user/", object, Utils.TYPE.AddPlaylist, AllDefaultPlaylist.this,
                        session.gettoken()).execute();
            } else {
                Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * playlist_ids is the comma-separated id text built from selectedList, or a single id when
     * called from the AddPlaylist reply.
     */
    private void addSongPlaylist(String playlist_ids, String song_id) {   //api/playlists/user/songs   //add songs
        JSONObject object = new JSONObject();
        try {
            object.put("playlist_ids", playlist_ids);
            object.put("song_id", song_id);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showLoading(AllDefaultPlaylist.this, false);
                new POST_TOKEN(AllDefaultPlaylist.this, URI.www + "api/playlists/user/songs", object, Utils.TYPE.AddSongPlaylist, AllDefaultPlaylist.this,
                        session.gettoken()).execute();
            } else {
                Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends the same playlist_ids and song_id body as addSongPlaylist to the removal endpoint,
     * tagged RemoveSongPlaylist.
     */
    private void removeSong(String playlist_ids, String song_id) {   //api/playlists/user/playlist/remove/song   //delete song
        JSONObject object = new JSONObject();
        try {
            object.put("playlist_ids", playlist_ids);
            object.put("song_id", song_id);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showLoading(AllDefaultPlaylist.this, false);
                new POST_TOKEN(AllDefaultPlaylist.this, URI.www + "api/playlists/user/playlist/remove/song", object,
                        Utils.TYPE.RemoveSongPlaylist, AllDefaultPlaylist.this,
                        session.gettoken()).execute();
            } else {
                Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(AllDefaultPlaylist.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Each request type has its own branch. Responses with any other status code are dropped with
     * no message, and parse errors are only printed; a failed LoadMore leaves its page to be asked
     * for again.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type, int code) {  ////// responses from API //////////////////////////////////
        switch (type) {
            case SongList: {  //default_playlist songs
                try {
                    Utils.hideLoading();
                    if (code == 200) {
                        // A fresh first page replaces any songs held before, so reloading does not
                        // double the list in videoList.
                        videoList.clear();
                        List<Video> results = new ArrayList<>();
                        JSONObject mainObject = new JSONObject(result);
                        if (mainObject.has("count")) {
                            // For example, a count of 120 gives ceil(120 / 50.0) = 3 pages;
                            // without a count the earlier value stays.
                            TOTAL_PAGES = (int) Math.ceil(mainObject.getInt("count") / (double) 50);
                        }
                        // results and song_info are read as text and parsed again, so they are
                        // accepted either as nested JSON or as JSON held in a string.
                        JSONArray array = new JSONArray(mainObject.getString("results"));
                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject object = array.getJSONObject(i);
                            JSONObject songInfo = new JSONObject(object.getString("song_info"));
                            // Artist name is optional; songs without it are left with no artist
                            // name set.
                            if (songInfo.has("artist_name")){
                                video.setArtist_name(songInfo.getString("artist_name"));
                            }
                            video.setSong_image(object.getString("thumb_nail"));
                            video.setSong_name(object.getString("name"));
                            video.setSong_url(object.getString("url"));
                            video.setId(object.getString("id"));
                            results.add(video);
                            videoList.add(video);
                        }

                        songsFullAdapter.addAll(results);
                        // With count 120, the first page has currentPage 1 <= 3, so a footer row
                        // is added to show more is coming. The next check removes it again when
                        // there is no further page, as with count 30, where the single page's next
                        // is null.
                        if (currentPage <= TOTAL_PAGES)
                            songsFullAdapter.addLoadingFooter();
                        else
                            isLastPage = true;
                        // org.json reads a JSON null next back as the text null, which marks the
                        // final page.
                        if (mainObject.getString("next").equals("null")) {
                            hasNext = false;
                            songsFullAdapter.removeLoadingFooter();
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = mainObject.getString("next");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case LoadMore: {
                if (code == 200) {
                    try {
                        List<Video> results = new ArrayList<>();
                        JSONObject mainObject = new JSONObject(result);
                        JSONArray array = new JSONArray(mainObject.getString("results"));
                        if (mainObject.getString("next").equals("null")) {
                            hasNext = false;
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = mainObject.getString("next");
                        }
                        // The footer shown while this page loaded is removed before the new rows
                        // go in, and a new one is added after them unless this was the last page.
                        songsFullAdapter.removeLoadingFooter();
                        isLoading = false;

                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject object = array.getJSONObject(i);
                            JSONObject songInfo = new JSONObject(object.getString("song_info"));
                            if (songInfo.has("artist_name")){
                                video.setArtist_name(songInfo.getString("artist_name"));
                            }
                            video.setSong_image(object.getString("thumb_nail"));
                            video.setSong_name(object.getString("name"));
                            video.setSong_url(object.getString("url"));
                            video.setId(object.getString("id"));
                            results.add(video);
                            videoList.add(video);
                        }

                        Log.e("SongList Count", String.valueOf(videoList.size()));
                        songsFullAdapter.addAll(results);
                        // Unlike the first-page check, this compares for equality: with 3 pages,
                        // the reply for page 2 adds a footer and the reply for page 3 sets
                        // isLastPage.
                        if (currentPage != TOTAL_PAGES)
                            songsFullAdapter.addLoadingFooter();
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
                    // Any other status means no page was added, so the next scroll asks for the
                    // same page again.
                    isLoading = false;
                    currentPage -= 1;
                }
                break;
            }
            // The user's playlists arrive as a bare JSON array; each is stored as a Video holding
            // name, id and content type, and the popup's adapter is then refreshed.
            case PlaylistList: {  //get playlist
                try {
                    Utils.hideLoading();
                    if (code == 200) {
                        playlistList.clear();
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject object = array.getJSONObject(i);
                            video.setPlaylist_name(object.getString("name"));
                            video.setId(object.getString("id"));
                            video.setContent_type(object.getString("content_type_name"));
                            playlistList.add(video);
                        }
                        playlistAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case AddPlaylist: {  //api/playlists/user/   //add playlist
                try {
                    Utils.hideLoading();
                    // 201 is treated as created; the new playlist's id is used at once to add the
                    // song whose menu was opened, and the rating prompt follows if the session is
                    // not yet rated.
                    if (code == 201) {
                        JSONObject object = new JSONObject(result);
                        Utils.showToast(AllDefaultPlaylist.this, "Playlist created");
                        addSongPlaylist(object.getString("id"), songId);
                        if (!session.getis_rated()) {
                            popup_rating();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case AddSongPlaylist: {  //api/playlists/user/songs   //add songs
                try {
                    Utils.hideLoading();
                    // Only a 200 reply produces a toast; the loading indicator is hidden either
                    // way.
                    if (code == 200) {
                        Utils.showToast(AllDefaultPlaylist.this, "Added to Playlist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
