/*
 * Lists the signed-in user's history entries of type audd_searched_song in a single-column list
 * and offers a share menu for each entry. onCreate builds the adapter over videoList and calls
 * getSongs, which sends a token-authorised GET. Its reply returns through getWebResponse under the
 * SongList type. The reply refills videoList in place and notifies the adapter, which holds that
 * same list. Tapping an entry's dots opens dot_menu_popup, which dims the window while the menu is
 * shown.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.SongsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAuddSongs extends AppCompatActivity implements Result {

    private SongsFullAdapter songsFullAdapter;
    private RecyclerView recycler_audd_songs;
    /**
     * The adapter is built over this same list, so getWebResponse changes it in place rather than
     * replacing it.
     */
    private List<Video> videoList = new ArrayList<>();
    private PopupWindow popup_add_playlist, popup_menu_options, popup_new_playlist;
    private ViewGroup root;
    private String songId = "";
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_audd_songs);
        session = new Session(AllAuddSongs.this);
        // The window's root view is what gets dimmed while the popup is open.
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        recycler_audd_songs = findViewById(R.id.recycler_audd_songs);
        songsFullAdapter = new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video video, int position) {

            }

            @Override
            public void onDotClick(Video video) {
                songId = video.getId();
                dot_menu_popup(video);
            }
        });
        // A single column turns the grid into a plain vertical list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AllAuddSongs.this, 1, GridLayoutManager.VERTICAL, false);
        recycler_audd_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_audd_songs.setLayoutManager(gridLayoutManager);
        recycler_audd_songs.setAdapter(songsFullAdapter);
        getSongs();
    }

    /**
     * Builds a fresh menu popup on each call, with only the share entry visible for the given
     * song.
     */
    public void dot_menu_popup(final Video video) {
        LayoutInflater inflater1 = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout1 = inflater1.inflate(R.layout.popup_menu_options,
                null, false);
        // Full width and wrapped height; the final true makes it focusable, so it takes input
        // while shown.
        popup_menu_options = new PopupWindow(layout1,
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);
        TextView tv_add_playlist = layout1.findViewById(R.id.tv_add_playlist);
        TextView tv_next = layout1.findViewById(R.id.tv_next);
        TextView tv_share = layout1.findViewById(R.id.tv_share);
        // Add-to-playlist and play-next are hidden, which leaves share as the only visible entry.
        tv_add_playlist.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
        /***dim background****/
        Utils.applyDim(root, 0.7f);
        // Every way of closing the popup passes through here, so the dim is always cleared.
        popup_menu_options.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first clears the dim before the chooser opens.
                popup_menu_options.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // The shared text puts the song's URL between two fixed strings and the app link
                // on the last line, each on its own line.
                sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.cheout_song)+"\n"+video.getSong_url()+"\n"+getString(R.string.discover_text)+"\n"+getString(R.string.app_link));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share"));
            }
        });
        // Shown at the bottom of the screen with no offset.
        popup_menu_options.showAtLocation(layout1, Gravity.BOTTOM, 0, 0);
    }

    private void getSongs() {
        try {
            if (NetworkUtils.getInstance(AllAuddSongs.this).isConnectedToInternet()) {
                // The request carries the token that Session stored at login; the query asks only
                // for history entries of the audd search type.
                GET_TOKEN get = new GET_TOKEN(AllAuddSongs.this, URI.www + "api/playlists/user/history/get?type_of_history=audd_searched_song", Utils.TYPE.SongList, AllAuddSongs.this,session.gettoken());
                Utils.showLoading(AllAuddSongs.this, false);
                get.execute();
            } else {
                Utils.showToast(AllAuddSongs.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(AllAuddSongs.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String response, Utils.TYPE typeResponse, int responseCode) {
        // Only SongList replies are handled; other types are ignored.
        switch (typeResponse) {
            case SongList:
                try {
                    Utils.hideLoading();
                    if (responseCode == 200) {
                        // Clearing first means a repeated reply replaces the list instead of
                        // appending duplicates.
                        videoList.clear();
                        // This reply is a bare JSON array. Each element holds its name, url and id
                        // at the top level and its image and artist under song_info.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject object = jsonArray.getJSONObject(i);
                            JSONObject songinfo = object.getJSONObject("song_info");
                            // optString gives "" when the image URL or artist is absent, as
                            // History reads these entries. The getString calls throw on a missing
                            // key, which ends the loop and skips the notify below.
                            video.setSong_image(songinfo.optString("content_url"));
                            video.setSong_name(object.getString("name"));
                            video.setSong_url(object.getString("url"));
                            video.setId(object.getString("id"));
                            video.setArtist_name(songinfo.optString("artist_name"));
                            videoList.add(video);
                        }
                        songsFullAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
