/*
 * Shows a single-column vertical list of twenty generated trending songs, and opens a chain of
 * popup menus from each row's dot button. onCreate wires the back button, builds the adapter over
 * videoList and then calls getTrendingSongs, which fills that list and notifies the adapter. A dot
 * tap opens the options sheet. Its add-to-playlist item opens the playlist sheet, whose add-new
 * item opens a centred new-playlist dialog. Each popup dims the window root when it opens, and its
 * dismiss listener clears the dim, so every close path goes through dismiss().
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

public class AllTrendingSongs extends AppCompatActivity {

    private TextView back;

    private ViewGroup root;

    private RecyclerView recycler_trending_songs;

    /**
     * Passed to the adapter in onCreate and refilled in place by getTrendingSongs, which then
     * notifies the adapter.
     */
    private List<Video> videoList =new ArrayList<>();

    private SongsFullAdapter songsFullAdapter;

    /**
     * Each popup field is replaced every time its builder method runs, so it holds the most
     * recently shown instance, and that is the one the click handlers dismiss.
     */
    private PopupWindow popup_menu_options,popup_add_playlist,popup_new_playlist;

    /**
     * Looked up from whichever popup was inflated last and overwritten on each open.
     */
    private TextView tv_add_playlist,tv_close,tv_next,tv_share,tv_add_new,tv_add_to_playlist,tv_create_playlist;
    private EditText et_playlist_name;
    private RecyclerView recycler_playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_trending_songs);
        back = findViewById(R.id.back);
        // The decor root view is what Utils.applyDim and Utils.clearDim act on while a popup is
        // shown.
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        recycler_trending_songs=findViewById(R.id.recycler_trending_songs);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // onDotClick ignores the item it receives, so every row opens the same menu.
        songsFullAdapter=new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video video, int position) {

            }

            @Override
            public void onDotClick(Video item) {
                dot_menu_popup();
            }
        });
        // A span count of 1 makes the grid behave as a plain single-column vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL,false);
        recycler_trending_songs.setItemAnimator(new DefaultItemAnimator());
        recycler_trending_songs.setLayoutManager(mLayoutManager);
        recycler_trending_songs.setAdapter(songsFullAdapter);
        // Must run after songsFullAdapter is assigned, because getTrendingSongs calls
        // notifyDataSetChanged on it.
        getTrendingSongs();
    }

    /**
     * Inflates a new options sheet on every call, full width and content height, and pins it to
     * the bottom of the window.
     */
    public void dot_menu_popup(){
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_menu_options, null,false);
        // The final true argument makes the popup focusable, so it receives key events such as
        // back.
        popup_menu_options = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);

        popup_menu_options.setFocusable(true);

        popup_menu_options.setOutsideTouchable(false);
        tv_next = popupView.findViewById(R.id.tv_next);
        tv_add_playlist = popupView.findViewById(R.id.tv_add_playlist);
        tv_share =popupView. findViewById(R.id.tv_share);

        // The dim is applied before showing, and the dismiss listener below undoes it.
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
                Utils.showToast(AllTrendingSongs.this,"Next Song");
            }
        });
        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the listener that clears this popup's dim before
                // add_playlist_popup applies its own.
                popup_menu_options.dismiss();
                Utils.showToast(AllTrendingSongs.this,"Added to Playlist");
                add_playlist_popup();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Utils.showToast(AllTrendingSongs.this,"Song Shared");

            }
        });

        // Gravity.BOTTOM with zero offsets places the sheet flush with the bottom edge.
        popup_menu_options.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Built the same way as dot_menu_popup, for the choose-playlist sheet reached from the options
     * menu.
     */
    public void add_playlist_popup(){
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_add_playlist, null,false);
        popup_add_playlist = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);

        popup_add_playlist.setFocusable(true);

        popup_add_playlist.setOutsideTouchable(false);
        tv_add_new = popupView.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popupView.findViewById(R.id.tv_add_to_playlist);
        recycler_playlist=popupView.findViewById(R.id.recycler_playlist);

        Utils.applyDim(root, 0.7f);

        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss clears the dim before popup_new_playlist dims the window again for the
                // dialog.
                popup_add_playlist.dismiss();
                Utils.showToast(AllTrendingSongs.this,"Next Song");
                popup_new_playlist();
            }
        });
        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_add_playlist.dismiss();
                Utils.showToast(AllTrendingSongs.this,"Added to Playlist");

            }
        });

        popup_add_playlist.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Unlike the two bottom sheets, this dialog wraps its content in both dimensions and is shown
     * centred.
     */
    public void popup_new_playlist(){
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_new_playlist, null,false);
        popup_new_playlist = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup_new_playlist.setTouchable(true);

        popup_new_playlist.setFocusable(true);

        popup_new_playlist.setOutsideTouchable(false);
        tv_close = popupView.findViewById(R.id.tv_close);
        et_playlist_name = popupView.findViewById(R.id.et_playlist_name);
        tv_create_playlist=popupView.findViewById(R.id.tv_create_playlist);
        recycler_playlist=popupView.findViewById(R.id.recycler_playlist);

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
                // Close only dismisses, and the dismiss listener restores the undimmed window.
                popup_new_playlist.dismiss();
            }
        });
        tv_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
                Utils.showToast(AllTrendingSongs.this,"Added to Playlist");

            }
        });

        popup_new_playlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);


    }



    /**
     * Clears before adding, so repeated calls replace the list rather than append to it. Rows run
     * from "Song 0"/"Name 0" to "Song 19"/"Name 19" and all share one image URL.
     */
    public void getTrendingSongs( ){
        videoList.clear();
        for(int i=0;i<20;i++){
            Video video=new Video();
            video.setSong_image("https://images-na.ssl-images-amazon.com/images/I/51oYfMKJbhL._SY445_.jpg");
            video.setSong_name("Song "+String.valueOf(i));
            video.setArtist_name("Name "+String.valueOf(i));
            videoList.add(video);
        }
        // A full data-set change notification, since the whole list was rebuilt.
        songsFullAdapter.notifyDataSetChanged();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
