/*
 * Shows a single-column list of twenty placeholder songs, built locally by getMostSearchedSongs
 * into the list the adapter was created with and then refreshed through notifyDataSetChanged.
 * Tapping a row's dot opens a bottom menu popup; its add-to-playlist entry opens a second bottom
 * popup, whose add-new entry opens a centered new-playlist popup. Each popup dims the activity's
 * root view while shown and clears the dim in its dismiss listener. Each popup's views are kept in
 * activity fields that the next call of the same method overwrites, and no song data travels along
 * this chain of popups.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.SongsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AllMostSearched extends AppCompatActivity {

    private TextView back;
    private RecyclerView recycler_most_searched;
    /**
     * The same list object is handed to the adapter and later cleared and refilled in place by
     * getMostSearchedSongs before the adapter is notified.
     */
    private List<Video> videoList=new ArrayList<>();
    private SongsFullAdapter songsFullAdapter;


    /**
     * Held as fields so the click listeners built inside each popup method can dismiss their own
     * popup; every call to a popup method replaces the stored window.
     */
    private PopupWindow popup_menu_options,popup_add_playlist,popup_new_playlist;
    private TextView tv_next,tv_add_new,tv_add_to_playlist,tv_add_playlist,tv_share,tv_close,tv_create_playlist;
    private EditText et_playlist_name;
    private RecyclerView recycler_playlist;
    /**
     * Target of Utils.applyDim and Utils.clearDim for every popup in this activity.
     */
    private ViewGroup root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_most_searched);

        // Taken after setContentView, from the window's decor view, so the dim applies to the
        // whole window rather than one child layout.
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        back=findViewById(R.id.back);
        recycler_most_searched=findViewById(R.id.recycler_most_searched);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The adapter must exist before getMostSearchedSongs runs at the end of onCreate, because
        // that method calls notifyDataSetChanged on it.
        songsFullAdapter=new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video video, int position) {

            }

            @Override
            public void onDotClick(Video video) {
                // The tapped Video is not passed on; the menu is the same for every row.
                dot_menu_popup();
            }
        });
        // A grid with a span count of 1 and vertical orientation lays out one song per row, like a
        // plain list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_most_searched.setItemAnimator(new DefaultItemAnimator());
        recycler_most_searched.setLayoutManager(mLayoutManager);
        recycler_most_searched.setAdapter(songsFullAdapter);
        getMostSearchedSongs();
    }

    //Dot menu Popup
    public void dot_menu_popup() {
        // Each call inflates a fresh layout and builds a new PopupWindow, so listeners always
        // refer to the window created in this call.
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_menu_options, null, false);

        // Full width and content height; the true argument makes the window focusable from the
        // start.
        popup_menu_options = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next = layout.findViewById(R.id.tv_next);
        tv_add_playlist = layout.findViewById(R.id.tv_add_playlist);
        tv_share = layout.findViewById(R.id.tv_share);

        // Applied just before the window is shown; the dismiss listener below undoes it, so every
        // way of closing the popup, including the button handlers' dismiss calls, clears the dim.
        Utils.applyDim(root,0.7f);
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
                Utils.showToast(AllMostSearched.this,"Next Song");

            }
        });
        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs this popup's clearDim before add_playlist_popup applies
                // its own dim, so the two dims never stack.
                popup_menu_options.dismiss();
                Utils.showToast(AllMostSearched.this,"Added to Playlist");
                add_playlist_popup();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Utils.showToast(AllMostSearched.this,"Song Shared");
            }
        });

        // set popup at the bottom
        popup_menu_options.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }
    //Add Playlist Popup
    public void add_playlist_popup() {
        // Follows the same build, dim, listen and show steps as dot_menu_popup, using the
        // add-playlist layout.
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_add_playlist, null, false);

        popup_add_playlist = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        tv_add_new = layout.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = layout.findViewById(R.id.tv_add_to_playlist);
        recycler_playlist = layout.findViewById(R.id.recycler_playlist);

        Utils.applyDim(root,0.7f);
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this popup before popup_new_playlist opens keeps only one dim on the
                // root at a time.
                popup_add_playlist.dismiss();
                Utils.showToast(AllMostSearched.this,"Next Song");
                popup_new_playlist();

            }
        });
        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_add_playlist.dismiss();
                Utils.showToast(AllMostSearched.this,"Added to Playlist");
            }
        });

        // set popup at the bottom
        popup_add_playlist.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }

    //New Playlist
    public void popup_new_playlist() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_new_playlist, null, false);

        // Unlike the two menu popups, this window wraps its content in both directions and is
        // shown centered rather than at the bottom.
        popup_new_playlist = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);

        tv_close = layout.findViewById(R.id.tv_close);
        et_playlist_name=layout.findViewById(R.id.et_playlist_name);
        tv_create_playlist = layout.findViewById(R.id.tv_create_playlist);
        // Reassigns the shared recycler_playlist field to the view in this layout, replacing the
        // one stored by add_playlist_popup.
        recycler_playlist = layout.findViewById(R.id.recycler_playlist);

        Utils.applyDim(root,0.7f);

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
                // The dismiss listener clears the dim, so no separate clearDim call is needed
                // here.
                popup_new_playlist.dismiss();
                Utils.showToast(AllMostSearched.this,"Added to Playlist");
            }
        });

        popup_new_playlist.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Clears first so repeated calls replace the list instead of appending; the loop runs for i
     * from 0 to 19, giving names such as Song 0 and Name 0 through Song 19 and Name 19, all
     * sharing one image URL.
     */
    public void getMostSearchedSongs(){
        videoList.clear();
        for (int i=0;i<20;i++){
            Video movie = new Video();
            movie.setSong_image("https://images-na.ssl-images-amazon.com/images/I/51oYfMKJbhL._SY445_.jpg");
            movie.setSong_name("Song "+String.valueOf(i));
            movie.setArtist_name("Name "+String.valueOf(i));
            videoList.add(movie);
        }

        // A full refresh suits this bulk replacement of every item.
        songsFullAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
